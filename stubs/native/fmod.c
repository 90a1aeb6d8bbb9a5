/* Stand-in for FMOD's native library: AppActivity only loads it (System.loadLibrary("fmod")). */
