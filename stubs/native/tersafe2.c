/* Stand-in for the native library libtersafe2.so that CalralixApplication loads: empty, so that
 * System.loadLibrary finds it. */
void tersafe2_stub(void) {}
