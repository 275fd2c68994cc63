/*
 * curves.c - curve smoothing (arrow.abc) and contours
 * (contour.ContourMaker) of the plain stand-in for libUCMAP, the map engine's native core,
 * written for this project.
 *
 * Done here, as plain arithmetic: construct1(p, num, t) smooths the num control points (x, y
 * pairs) into the Bezier curve they define, sampled at parameter steps of t (0.025 gives 41
 * points from the first control point to the last). A t outside (0, 1] gives the control
 * points back unchanged.
 * Jobs that end at the stand-in: contour lines. BeginMakeContour keeps no surface,
 * MakeContour answers null (ContourCustomDraw.addContour then adds nothing and returns false),
 * getZ answers NaN and EndMakeContour has nothing to free.
 */
#include <math.h>
#include <stdlib.h>
#include "ucmap.h"

static jdoubleArray construct(JNIEnv *env, jdoubleArray p, jint num, jdouble t)
{
	jdouble *control;
	double *curve, *work;
	jsize available, steps, i;
	jint k, j;
	jdoubleArray result;

	if (p == NULL)
		return (*env)->NewDoubleArray(env, 0);
	available = (*env)->GetArrayLength(env, p) / 2;
	if (num > available)
		num = available;
	if (num < 1)
		return (*env)->NewDoubleArray(env, 0);
	control = (*env)->GetDoubleArrayElements(env, p, NULL);
	if (control == NULL)
		return NULL;
	if (!(t > 0 && t <= 1)) {
		result = ucmap_doubles(env, control, num * 2);
		(*env)->ReleaseDoubleArrayElements(env, p, control, JNI_ABORT);
		return result;
	}
	steps = (jsize)floor(1 / t + 0.5);
	curve = malloc(sizeof(double) * 2 * (steps + 1));
	work = malloc(sizeof(double) * 2 * num);
	if (curve == NULL || work == NULL) {
		free(curve);
		free(work);
		(*env)->ReleaseDoubleArrayElements(env, p, control, JNI_ABORT);
		ucmap_throw(env, "java/lang/OutOfMemoryError", "construct1");
		return NULL;
	}
	for (i = 0; i <= steps; i++) {
		double u = (double)i / steps;
		/* de Casteljau: repeated linear interpolation between neighbouring points */
		for (k = 0; k < 2 * num; k++)
			work[k] = control[k];
		for (j = num - 1; j > 0; j--)
			for (k = 0; k < j; k++) {
				work[2 * k] += (work[2 * k + 2] - work[2 * k]) * u;
				work[2 * k + 1] += (work[2 * k + 3] - work[2 * k + 1]) * u;
			}
		curve[2 * i] = work[0];
		curve[2 * i + 1] = work[1];
	}
	(*env)->ReleaseDoubleArrayElements(env, p, control, JNI_ABORT);
	result = ucmap_doubles(env, curve, 2 * (steps + 1));
	free(curve);
	free(work);
	return result;
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_arrow_abc_construct1(JNIEnv *env, jobject self, jdoubleArray p, jint num,
		jdouble t)
{
	return construct(env, p, num, t);
}

/* BeginMakeContour also has a Java overload, so the long name is used. */
JNIEXPORT void JNICALL
Java_cn_braverex_contour_ContourMaker_BeginMakeContour___3DIDDDDDDDDDD(JNIEnv *env,
		jobject self, jdoubleArray points, jint count, jdouble minX, jdouble minY,
		jdouble minZ, jdouble maxX, jdouble maxY, jdouble maxZ, jdouble rows, jdouble cols,
		jdouble interval, jdouble offset)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_contour_ContourMaker_EndMakeContour(JNIEnv *env, jobject self)
{
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_contour_ContourMaker_MakeContour(JNIEnv *env, jobject self, jdouble z)
{
	return NULL;
}

JNIEXPORT jdouble JNICALL
Java_cn_braverex_contour_ContourMaker_getZ(JNIEnv *env, jobject self, jstring lyrName,
		jdouble x, jdouble y)
{
	return NAN;
}
