/*
 * projection.c - coordinate systems (PJWrap, SpatialReference) of the plain stand-in for
 * libUCMAP, the map engine's native core, written for this project.
 *
 * Done here, as plain arithmetic:
 *  - PJWrap.allocatePJ reads the proj-style definitions that ProjectFactory makes:
 *    "+proj=longlat" / "latlong" (degrees) and "+proj=tmerc" (Gauss-Kruger) with +lat_0,
 *    +lon_0, +k / +k_0, +x_0, +y_0 (metres), +ellps=WGS84 / krass / GRS80 or +a with +b or
 *    +rf, and +units (m, km, dm, cm, mm, ft, us-ft) or +to_meter. Any other projection is
 *    rejected (0, which PJWrap turns into IllegalArgumentException). No datum shift is made
 *    between ellipsoids (+datum and +towgs84 are ignored); SpatialReference's 4- and
 *    7-parameter settings are the way to apply one.
 *  - PJWrap.transform converts count points in place, 2 or 3 values each (z is kept), through
 *    longitude/latitude: the series of Snyder's "Map Projections - A Working Manual" for the
 *    transverse Mercator. A point that can't be converted raises SpatialReferenceException.
 *  - SpatialReference.useParams: x' = dx + s (x cos r - y sin r), y' = dy + s (x sin r + y cos r)
 *    (r in radians, s the scale factor); useParams7: the Bursa-Wolf formula with small
 *    rotations (radians) and s the scale factor, on x, y, z triples.
 * Jobs that end at the stand-in: other projections, and datum shifts given in the definition
 * (+datum, +towgs84, +nadgrids: ignored).
 */
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "ucmap.h"

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define DEG (M_PI / 180)

typedef struct {
	int tmerc;           /* 0: longitude/latitude in degrees, 1: transverse Mercator */
	double a, e2;        /* semi-major axis (metres) and squared eccentricity */
	double lat0, lon0;   /* radians */
	double k0, x0, y0;   /* scale factor; false easting and northing in metres */
	double toMeter;
	double m0;           /* meridian distance of lat0 */
} projection;

static double meridian(const projection *p, double phi)
{
	double e2 = p->e2, e4 = e2 * e2, e6 = e4 * e2;

	return p->a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
			- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * sin(2 * phi)
			+ (15 * e4 / 256 + 45 * e6 / 1024) * sin(4 * phi)
			- (35 * e6 / 3072) * sin(6 * phi));
}

/* Reads "+key=value" from def into value (at most size - 1 characters); 0 when absent. */
static int param(const char *def, const char *key, char *value, size_t size)
{
	size_t keyLength = strlen(key);
	const char *s = def;

	while ((s = strchr(s, '+')) != NULL) {
		s++;
		if (strncmp(s, key, keyLength) == 0 && (s[keyLength] == '=' || s[keyLength] == ' '
				|| s[keyLength] == '\0')) {
			size_t n = 0;
			s += keyLength;
			if (*s == '=')
				s++;
			while (s[n] != '\0' && s[n] != ' ' && s[n] != '\t' && n + 1 < size)
				n++;
			memcpy(value, s, n);
			value[n] = '\0';
			return 1;
		}
	}
	return 0;
}

static double number(const char *def, const char *key, double fallback)
{
	char value[64];

	return param(def, key, value, sizeof value) ? atof(value) : fallback;
}

static int parse(const char *def, projection *p)
{
	char value[64];
	double rf = 0, b = 0;

	memset(p, 0, sizeof *p);
	if (!param(def, "proj", value, sizeof value))
		return 0;
	if (strcmp(value, "tmerc") == 0)
		p->tmerc = 1;
	else if (strcmp(value, "longlat") != 0 && strcmp(value, "latlong") != 0
			&& strcmp(value, "lonlat") != 0 && strcmp(value, "latlon") != 0)
		return 0;
	/* the ellipsoid: WGS84 unless told otherwise */
	p->a = 6378137;
	rf = 298.257223563;
	if (param(def, "ellps", value, sizeof value)) {
		if (strcmp(value, "krass") == 0) {
			p->a = 6378245;
			rf = 298.3;
		} else if (strcmp(value, "GRS80") == 0) {
			rf = 298.257222101;
		} else if (strcmp(value, "WGS84") != 0) {
			return 0;
		}
	}
	if (param(def, "a", value, sizeof value)) {
		p->a = atof(value);
		b = number(def, "b", 0);
		rf = number(def, "rf", b > 0 ? 0 : rf);
	}
	if (b > 0)
		p->e2 = 1 - (b * b) / (p->a * p->a);
	else if (rf > 0)
		p->e2 = (2 - 1 / rf) / rf;
	if (!(p->a > 0) || p->e2 < 0 || p->e2 >= 1)
		return 0;
	p->lat0 = number(def, "lat_0", 0) * DEG;
	p->lon0 = number(def, "lon_0", 0) * DEG;
	p->k0 = number(def, "k", number(def, "k_0", 1));
	p->x0 = number(def, "x_0", 0);
	p->y0 = number(def, "y_0", 0);
	p->toMeter = 1;
	if (param(def, "units", value, sizeof value)) {
		if (strcmp(value, "km") == 0) p->toMeter = 1000;
		else if (strcmp(value, "dm") == 0) p->toMeter = 0.1;
		else if (strcmp(value, "cm") == 0) p->toMeter = 0.01;
		else if (strcmp(value, "mm") == 0) p->toMeter = 0.001;
		else if (strcmp(value, "ft") == 0) p->toMeter = 0.3048;
		else if (strcmp(value, "us-ft") == 0) p->toMeter = 1200.0 / 3937.0;
		else if (strcmp(value, "m") != 0) return 0;
	}
	p->toMeter = number(def, "to_meter", p->toMeter);
	if (!(p->k0 > 0) || !(p->toMeter > 0))
		return 0;
	p->m0 = meridian(p, p->lat0);
	return 1;
}

/* Projected (x, y) or degrees to longitude/latitude in radians. */
static int inverse(const projection *p, double x, double y, double *lon, double *lat)
{
	double e2 = p->e2, ep2, e1, mu, phi1, s, c, t, n, r, cc, tt, d, m;

	if (!p->tmerc) {
		*lon = x * DEG;
		*lat = y * DEG;
		return fabs(y) <= 90;
	}
	x = x * p->toMeter - p->x0;
	y = y * p->toMeter - p->y0;
	ep2 = e2 / (1 - e2);
	m = p->m0 + y / p->k0;
	mu = m / (p->a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
	e1 = (1 - sqrt(1 - e2)) / (1 + sqrt(1 - e2));
	phi1 = mu + (3 * e1 / 2 - 27 * pow(e1, 3) / 32) * sin(2 * mu)
			+ (21 * e1 * e1 / 16 - 55 * pow(e1, 4) / 32) * sin(4 * mu)
			+ (151 * pow(e1, 3) / 96) * sin(6 * mu)
			+ (1097 * pow(e1, 4) / 512) * sin(8 * mu);
	s = sin(phi1);
	c = cos(phi1);
	if (fabs(c) < 1e-12) {
		*lat = phi1;
		*lon = p->lon0;
		return 1;
	}
	t = s / c;
	cc = ep2 * c * c;
	tt = t * t;
	n = p->a / sqrt(1 - e2 * s * s);
	r = p->a * (1 - e2) / pow(1 - e2 * s * s, 1.5);
	d = x / (n * p->k0);
	*lat = phi1 - (n * t / r) * (d * d / 2
			- (5 + 3 * tt + 10 * cc - 4 * cc * cc - 9 * ep2) * pow(d, 4) / 24
			+ (61 + 90 * tt + 298 * cc + 45 * tt * tt - 252 * ep2 - 3 * cc * cc)
			* pow(d, 6) / 720);
	*lon = p->lon0 + (d - (1 + 2 * tt + cc) * pow(d, 3) / 6
			+ (5 - 2 * cc + 28 * tt - 3 * cc * cc + 8 * ep2 + 24 * tt * tt) * pow(d, 5) / 120)
			/ c;
	return isfinite(*lat) && isfinite(*lon);
}

/* Longitude/latitude in radians to projected (x, y) or degrees. */
static int forward(const projection *p, double lon, double lat, double *x, double *y)
{
	double e2 = p->e2, ep2, s, c, t, n, cc, a, tt;

	if (!p->tmerc) {
		*x = lon / DEG;
		*y = lat / DEG;
		return 1;
	}
	if (fabs(lat) > M_PI / 2)
		return 0;
	ep2 = e2 / (1 - e2);
	s = sin(lat);
	c = cos(lat);
	t = c != 0 ? s / c : 0;
	tt = t * t;
	n = p->a / sqrt(1 - e2 * s * s);
	cc = ep2 * c * c;
	/* the longitude difference, brought into -pi..pi */
	a = remainder(lon - p->lon0, 2 * M_PI) * c;
	*x = p->k0 * n * (a + (1 - tt + cc) * pow(a, 3) / 6
			+ (5 - 18 * tt + tt * tt + 72 * cc - 58 * ep2) * pow(a, 5) / 120);
	*y = p->k0 * (meridian(p, lat) - p->m0 + n * t * (a * a / 2
			+ (5 - tt + 9 * cc + 4 * cc * cc) * pow(a, 4) / 24
			+ (61 - 58 * tt + tt * tt + 600 * cc - 330 * ep2) * pow(a, 6) / 720));
	*x = (*x + p->x0) / p->toMeter;
	*y = (*y + p->y0) / p->toMeter;
	return isfinite(*x) && isfinite(*y);
}

static projection *handle_of(JNIEnv *env, jobject wrap)
{
	jclass type;
	jfieldID field;

	if (wrap == NULL)
		return NULL;
	type = (*env)->GetObjectClass(env, wrap);
	field = (*env)->GetFieldID(env, type, "_pj", "J");
	if (field == NULL)
		return NULL;
	return (projection *)(intptr_t)(*env)->GetLongField(env, wrap, field);
}

JNIEXPORT jlong JNICALL
Java_cn_braverex_gridgis_spatialReference_PJWrap_allocatePJ(JNIEnv *env, jclass cls,
		jstring def)
{
	const char *text;
	projection *p;
	int ok;

	if (def == NULL)
		return 0;
	text = (*env)->GetStringUTFChars(env, def, NULL);
	if (text == NULL)
		return 0;
	p = malloc(sizeof *p);
	ok = p != NULL && parse(text, p);
	(*env)->ReleaseStringUTFChars(env, def, text);
	if (!ok) {
		free(p);
		return 0;
	}
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_spatialReference_PJWrap_finalize0(JNIEnv *env, jobject self)
{
	free(handle_of(env, self));
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_spatialReference_PJWrap_transform(JNIEnv *env, jobject self,
		jobject newproj, jint type, jdoubleArray ptr, jint offset, jint count)
{
	const char *failure = "SpatialReferenceException";
	projection *source = handle_of(env, self), *target = handle_of(env, newproj);
	jdouble *values;
	jint i;

	if ((*env)->ExceptionCheck(env))
		return;
	if (source == NULL || target == NULL || ptr == NULL || type < 2 || offset < 0
			|| count < 0 || (jlong)offset + (jlong)count * type
			> (*env)->GetArrayLength(env, ptr)) {
		ucmap_throw(env, "cn/braverex/gridgis/spatialReference/SpatialReferenceException",
				"bad transform arguments");
		return;
	}
	values = (*env)->GetDoubleArrayElements(env, ptr, NULL);
	if (values == NULL)
		return;
	for (i = 0; i < count; i++) {
		double *point = values + offset + (jlong)i * type;
		double lon, lat;
		if (!inverse(source, point[0], point[1], &lon, &lat)
				|| !forward(target, lon, lat, &point[0], &point[1]))
			break;
	}
	(*env)->ReleaseDoubleArrayElements(env, ptr, values, 0);
	if (i < count)
		ucmap_throw(env, "cn/braverex/gridgis/spatialReference/SpatialReferenceException",
				failure);
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_spatialReference_SpatialReference_useParams(JNIEnv *env,
		jobject self, jdoubleArray coords, jdouble sx, jdouble sy, jdouble sRotate,
		jdouble sScale)
{
	jdouble *values;
	jsize n, i;
	double c = cos(sRotate), s = sin(sRotate);

	if (coords == NULL)
		return;
	n = (*env)->GetArrayLength(env, coords) / 2;
	values = (*env)->GetDoubleArrayElements(env, coords, NULL);
	if (values == NULL)
		return;
	for (i = 0; i < n; i++) {
		double x = values[2 * i], y = values[2 * i + 1];
		values[2 * i] = sx + sScale * (x * c - y * s);
		values[2 * i + 1] = sy + sScale * (x * s + y * c);
	}
	(*env)->ReleaseDoubleArrayElements(env, coords, values, 0);
}

JNIEXPORT void JNICALL
Java_cn_braverex_gridgis_spatialReference_SpatialReference_useParams7(JNIEnv *env,
		jobject self, jdoubleArray coords, jdouble sx, jdouble sy, jdouble sz,
		jdouble rx, jdouble ry, jdouble rz, jdouble sScale)
{
	jdouble *values;
	jsize n, i;

	if (coords == NULL)
		return;
	n = (*env)->GetArrayLength(env, coords) / 3;
	values = (*env)->GetDoubleArrayElements(env, coords, NULL);
	if (values == NULL)
		return;
	for (i = 0; i < n; i++) {
		double x = values[3 * i], y = values[3 * i + 1], z = values[3 * i + 2];
		values[3 * i] = sx + sScale * (x - rz * y + ry * z);
		values[3 * i + 1] = sy + sScale * (rz * x + y - rx * z);
		values[3 * i + 2] = sz + sScale * (-ry * x + rx * y + z);
	}
	(*env)->ReleaseDoubleArrayElements(env, coords, values, 0);
}
