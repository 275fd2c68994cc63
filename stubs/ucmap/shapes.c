/*
 * shapes.c - shapefile store functions (ShapeDatabase) of the plain stand-in for libUCMAP, the
 * map engine's native core, written for this project.
 *
 * Done here: bytesToGeometry0 reads a stored shape, in the shapefile record layout that
 * ShapeLayerStore.encodeGeometry writes (little-endian type 1 point, 3 polyline, 5 polygon or
 * 8 multipoint, with box, part and point counts, part offsets and x, y pairs), and builds the
 * geometry through ShapeDatabase.createGeometry, as the engine's loaders do. Other types,
 * a null shape and short or inconsistent records give null.
 * Jobs that end at the stand-in:
 *  - the native quadtree indexes and feature loaders: restoreFixedIndexs[UseWrap],
 *    loadNodesUseWrap, loadFixedNodes[UseWrap[2]] load nothing and quadIndexQueryUseWrap[2]
 *    find no cell (null), so shapefile layers imported into the store draw and select no
 *    features through the native index (map.idx, <layer>.bin);
 *  - native-backed geometries (NativeLineString, NativePolygon, ...) are never made, since
 *    only the loaders make their handles; the getLineString* and getPolygon* functions answer
 *    with empty values (no points, zero envelope) and release* free nothing;
 *  - getLayerParams / getLayerFields (reached only after a passed licence check) answer null,
 *    which the caller treats as an empty store; init and relink keep no native link to the
 *    SQLite store, and getUsedMemory counts no native memory (0).
 */
#include <stddef.h>
#include <stdint.h>
#include <string.h>
#include "ucmap.h"

/* ---- stored shapes ---- */

static int32_t read_int(const jbyte *b)
{
	const unsigned char *u = (const unsigned char *)b;

	return (int32_t)((uint32_t)u[0] | (uint32_t)u[1] << 8 | (uint32_t)u[2] << 16
			| (uint32_t)u[3] << 24);
}

static double read_double(const jbyte *b)
{
	const unsigned char *u = (const unsigned char *)b;
	uint64_t bits = 0;
	double value;
	int i;

	for (i = 7; i >= 0; i--)
		bits = bits << 8 | u[i];
	memcpy(&value, &bits, sizeof value);
	return value;
}

/* Calls ShapeDatabase.createGeometry(code, bounds, partCount, parts, pointCount, coords). */
static jobject create_geometry(JNIEnv *env, jclass cls, jint code, const double *bounds,
		jint partCount, const jbyte *parts, jint pointCount, const jbyte *points)
{
	jmethodID create = (*env)->GetStaticMethodID(env, cls, "createGeometry",
			"(I[DI[II[D)Lcn/braverex/gridgis/geometry/IGeometry;");
	jdoubleArray jbounds, jcoords;
	jintArray jparts;
	jint i;

	if (create == NULL)
		return NULL;
	jbounds = ucmap_doubles(env, bounds, 4);
	jparts = (*env)->NewIntArray(env, partCount);
	jcoords = (*env)->NewDoubleArray(env, pointCount * 2);
	if (jbounds == NULL || jparts == NULL || jcoords == NULL)
		return NULL;
	for (i = 0; i < partCount; i++) {
		jint offset = read_int(parts + 4 * i);
		(*env)->SetIntArrayRegion(env, jparts, i, 1, &offset);
	}
	for (i = 0; i < pointCount * 2; i++) {
		jdouble value = read_double(points + 8 * i);
		(*env)->SetDoubleArrayRegion(env, jcoords, i, 1, &value);
	}
	return (*env)->CallStaticObjectMethod(env, cls, create, code, jbounds, partCount, jparts,
			pointCount, jcoords);
}

static jobject read_shape(JNIEnv *env, jclass cls, const jbyte *b, jsize length)
{
	int32_t type, parts, points, i, previous;
	double bounds[4];

	if (length < 4)
		return NULL;
	type = read_int(b);
	switch (type) {
	case 1:
		if (length < 20)
			return NULL;
		bounds[0] = bounds[2] = read_double(b + 4);
		bounds[1] = bounds[3] = read_double(b + 12);
		return create_geometry(env, cls, 1, bounds, 0, NULL, 1, b + 4);
	case 8:
		if (length < 40)
			return NULL;
		for (i = 0; i < 4; i++)
			bounds[i] = read_double(b + 4 + 8 * i);
		points = read_int(b + 36);
		if (points < 1 || points > (length - 40) / 16)
			return NULL;
		return create_geometry(env, cls, 8, bounds, 0, NULL, points, b + 40);
	case 3:
	case 5:
		if (length < 44)
			return NULL;
		for (i = 0; i < 4; i++)
			bounds[i] = read_double(b + 4 + 8 * i);
		parts = read_int(b + 36);
		points = read_int(b + 40);
		if (parts < 1 || points < 1 || parts > (length - 44) / 4
				|| points > (length - 44 - 4 * parts) / 16)
			return NULL;
		/* part offsets must start at 0 and rise within the point count */
		previous = -1;
		for (i = 0; i < parts; i++) {
			int32_t offset = read_int(b + 44 + 4 * i);
			if ((i == 0 && offset != 0) || offset <= previous || offset >= points)
				return NULL;
			previous = offset;
		}
		return create_geometry(env, cls, type, bounds, parts, b + 44, points,
				b + 44 + 4 * parts);
	default:
		return NULL;
	}
}

JNIEXPORT jobject JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_bytesToGeometry0(JNIEnv *env, jclass cls,
		jbyteArray data)
{
	jbyte *bytes;
	jobject geometry;

	if (data == NULL)
		return NULL;
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL)
		return NULL;
	geometry = read_shape(env, cls, bytes, (*env)->GetArrayLength(env, data));
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return geometry;
}

/* ---- the SQLite store link ---- */

JNIEXPORT jobject JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLayerFields(JNIEnv *env, jclass cls,
		jobject database)
{
	return NULL;
}

JNIEXPORT jobject JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLayerParams(JNIEnv *env, jclass cls,
		jobject database)
{
	return NULL;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_relink(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_init(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT jint JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getUsedMemory(JNIEnv *env, jclass cls)
{
	return 0;
}

/* ---- native indexes and loaders ---- */

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_loadFixedNodes(JNIEnv *env, jclass cls,
		jstring path, jintArray nodes)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_loadNodesUseWrap(JNIEnv *env, jclass cls,
		jstring path1, jstring path2, jstring path3, jstring path4, jstring path5,
		jintArray numberOfPoints)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_loadFixedNodesUseWrap(JNIEnv *env,
		jclass cls, jstring path, jintArray nodes)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_loadFixedNodesUseWrap2(JNIEnv *env,
		jclass cls, jstring path, jintArray nodes, jdouble xMin, jdouble yMin, jdouble xMax,
		jdouble yMax)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_restoreFixedIndexsUseWrap(JNIEnv *env,
		jclass cls, jstring path, jintArray counts, jfloatArray envelopes)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_restoreFixedIndexs(JNIEnv *env, jclass cls,
		jstring path, jintArray counts)
{
}

JNIEXPORT jintArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_quadIndexQueryUseWrap(JNIEnv *env,
		jclass cls, jlong index, jdouble x1, jdouble y1, jdouble x2, jdouble y2,
		jboolean option1, jboolean option2, jboolean option3)
{
	return NULL;
}

JNIEXPORT jintArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_quadIndexQueryUseWrap2(JNIEnv *env,
		jclass cls, jlong index, jdouble x1, jdouble y1, jdouble x2, jdouble y2,
		jboolean option1, jboolean option2, jboolean option3, jdouble bound1, jdouble bound2,
		jdouble bound3, jdouble bound4)
{
	return NULL;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_releaseIndex(JNIEnv *env, jclass cls,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_releaseIndex2(JNIEnv *env, jclass cls,
		jlong handle)
{
}

/* ---- native-backed geometries: no handle is ever made, so all answers are empty ---- */

static jfloatArray no_screen_points(JNIEnv *env, jfloatArray buffer)
{
	jfloat count = 0;

	if (buffer != NULL && (*env)->GetArrayLength(env, buffer) > 0)
		(*env)->SetFloatArrayRegion(env, buffer, 0, 1, &count);
	return buffer;
}

static jdoubleArray zeros(JNIEnv *env, jsize n)
{
	return (*env)->NewDoubleArray(env, n);
}

JNIEXPORT jfloatArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringScreenPoints(JNIEnv *env,
		jclass cls, jlong lineString, jint index, jfloatArray buffer)
{
	return no_screen_points(env, buffer);
}

JNIEXPORT jfloatArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringScreenPointsWithRotate(
		JNIEnv *env, jclass cls, jlong lineString, jint index, jfloatArray buffer)
{
	return no_screen_points(env, buffer);
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringPoints(JNIEnv *env, jclass cls,
		jlong lineString, jint index)
{
	return zeros(env, 0);
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringEnvelope(JNIEnv *env,
		jclass cls, jlong lineString, jint index)
{
	return zeros(env, 4);
}

JNIEXPORT jint JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringNumPoints(JNIEnv *env,
		jclass cls, jlong lineString, jint index)
{
	return 0;
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringStartPoint(JNIEnv *env,
		jclass cls, jlong lineString, jint index)
{
	return zeros(env, 2);
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringEndPoint(JNIEnv *env,
		jclass cls, jlong lineString, jint index)
{
	return zeros(env, 2);
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLineStringPoint(JNIEnv *env, jclass cls,
		jlong lineString, jint index, jint pointIndex)
{
	return zeros(env, 2);
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_releaseLineString(JNIEnv *env, jclass cls,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_releaseLinearRing(JNIEnv *env, jclass cls,
		jlong handle)
{
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_releasePolygon(JNIEnv *env, jclass cls,
		jlong handle)
{
}

JNIEXPORT jint JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getPolygonNumIntRing(JNIEnv *env,
		jclass cls, jlong polygon, jint index)
{
	return 0;
}

JNIEXPORT jlong JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getPolygonExtRing(JNIEnv *env, jclass cls,
		jlong polygon, jint index)
{
	return 0;
}

JNIEXPORT jlong JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getPolygonIntRing(JNIEnv *env, jclass cls,
		jlong polygon, jint index, jint ringIndex)
{
	return 0;
}
