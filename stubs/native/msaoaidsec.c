/* Stand-in for the native library libmsaoaidsec.so that CalralixApplication loads: empty, so that
 * System.loadLibrary finds it. */
void msaoaidsec_stub(void) {}
