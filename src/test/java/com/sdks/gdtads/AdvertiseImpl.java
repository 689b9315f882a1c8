package com.calralix.sdks.gdtads;

/** The calralix ad dispatcher's GDTADS module, as a test sets it. */
public class AdvertiseImpl extends com.calralix.sdks.FakeAdModule {
}
