package com.calralix.sdks.buads;

/** The calralix ad dispatcher's BUADS module, as a test sets it. */
public class AdvertiseImpl extends com.calralix.sdks.FakeAdModule {
}
