/* Stand-in for the native game library libtestcpp.so: the game itself is not here, so the
 * library is empty. TestCpp loads it; the channel stand-in serves it as the downloadable copy. */
