/*
 * common.c - helpers of the plain stand-in for libUCMAP, the map engine's native core, written
 * for this project (see ucmap.h). No job ends here.
 */
#include "ucmap.h"

void ucmap_throw(JNIEnv *env, const char *className, const char *message)
{
	jclass type;

	if ((*env)->ExceptionCheck(env))
		return;
	type = (*env)->FindClass(env, className);
	if (type != NULL)
		(*env)->ThrowNew(env, type, message);
}

jdoubleArray ucmap_doubles(JNIEnv *env, const double *values, jsize n)
{
	jdoubleArray array = (*env)->NewDoubleArray(env, n);

	if (array != NULL && n > 0)
		(*env)->SetDoubleArrayRegion(env, array, 0, n, values);
	return array;
}
