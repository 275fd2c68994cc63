/*
 * licence.c - licence, device-key and map-password functions of the plain stand-in for
 * libUCMAP, the map engine's native core, written for this project.
 *
 * Every check here refuses; no key is made, and no file, setting or argument passes them:
 *  - DataProvider.irnhs (behind rewhnsgg) answers 0: neither 1 (licensed) nor -1 (missing Wi-Fi
 *    permission), so callers take their "License Error" path (message 257 and the key file).
 *    Refused there: opening a main grid map (DataProvider.init, so Map.load and
 *    MapControl.loadMap fail), loading the stored shapefile layers and the fixed layers
 *    (ShapeLayerStore), and the licensed raster, online and WMS layers.
 *  - DataProvider.cxzvasf and oyjhnd (the machine code and the licence file pattern) answer
 *    "-1", the callers' value for "no key could be made"; aggewar has no extra text (null).
 *  - MapLoader.initLayer answers null: TileLayer.init, TileCacheLoader.load and RasterLayer.init
 *    fail at their licence step.
 *  - ShapeDatabase.check (the map password) refuses every password, so
 *    MapControl.loadMap(path, password) ends with error 3 when map.dat exists; de decrypts
 *    nothing and en encrypts nothing. has finds no file encrypted.
 *  - DataProvider.parseHeader (the map header, read only after a passed check) parses nothing.
 *  - MapControl.getApplicationID gives no ID (null) and initMapControl560 ignores its argument.
 */
#include <stddef.h>
#include "ucmap.h"

/* The value the Java callers read as "no key could be made". */
#define NO_KEY "-1"
/* irnhs result that is neither 1 (licensed) nor -1 (permission missing): refused. */
#define REFUSED 0

JNIEXPORT jstring JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_cxzvasf(JNIEnv *env, jclass cls,
		jobject telephonyManager, jstring packageName)
{
	return (*env)->NewStringUTF(env, NO_KEY);
}

JNIEXPORT jstring JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_aggewar(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jint JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_getLastErr(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jstring JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_oyjhnd(JNIEnv *env, jclass cls,
		jobject telephonyManager, jstring packageName)
{
	return (*env)->NewStringUTF(env, NO_KEY);
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_parseHeader(JNIEnv *env, jclass cls,
		jbyteArray data, jobject header)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_cn_braverex_gridgis_geodatabase_DataProvider_irnhs(JNIEnv *env, jclass cls,
		jbyteArray data, jobject telephonyManager, jstring packageName, jint mode)
{
	return REFUSED;
}

JNIEXPORT jdoubleArray JNICALL
Java_cn_braverex_ucmap_MapLoader_initLayer(JNIEnv *env, jclass cls, jobject control,
		jdouble minX, jdouble minY, jdouble maxX, jdouble maxY, jdoubleArray zooms,
		jint zoomCount, jint width, jint height, jdouble resolution, jbyte unit,
		jbyteArray licence, jstring licenceData, jobject telephonyManager, jstring jsLib)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_check(JNIEnv *env, jclass cls,
		jstring value, jstring key)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_de(JNIEnv *env, jclass cls,
		jstring source, jstring target)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_has(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_shapefile_ShapeDatabase_en(JNIEnv *env, jclass cls,
		jstring source, jstring target)
{
}

JNIEXPORT jstring JNICALL
Java_cn_braverex_gridgis_controls_MapControl_getApplicationID(JNIEnv *env, jclass cls,
		jobject app)
{
	return NULL;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_controls_MapControl_initMapControl560(JNIEnv *env, jobject self,
		jstring id)
{
}
