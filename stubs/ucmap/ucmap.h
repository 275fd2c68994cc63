/*
 * ucmap.h - shared declarations of the plain stand-in for libUCMAP, the map engine's native core.
 *
 * Written for this project. The real native core can't be had; this library only gives every
 * `native` method of the project a JNI function, so that MapControl, MapView and TileLayer load
 * (System.loadLibrary("UCMAP")) and their Java callers run. Licence functions always refuse
 * (licence.c); the rest do the least that lets the callers go on, with the plain arithmetic
 * where the Java side makes its meaning clear. Each source file lists the jobs that end in it.
 */
#ifndef UCMAP_H
#define UCMAP_H

#include <jni.h>

/* Throws a new exception of the named class, unless one is already pending. */
void ucmap_throw(JNIEnv *env, const char *className, const char *message);

/* Returns a new double[] holding n values, or NULL with an exception pending. */
jdoubleArray ucmap_doubles(JNIEnv *env, const double *values, jsize n);

#endif
