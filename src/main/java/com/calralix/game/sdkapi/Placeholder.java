/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.calralix.game.sdkapi;

public class Placeholder {
}
