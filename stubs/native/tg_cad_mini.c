/*
 * Stand-in for the native CAD renderer library tg_cad_mini (behind com.eltalia.android.cadmini).
 * The real library is a closed CAD renderer that is not rebuilt here; this plain C file keeps
 * its JNI surface so the app runs. It opens DWG files by their "AC10xx" version mark (layer "0",
 * layout "Model", no texts) and reads DXF text files for their layers (LAYER table, off = negative
 * colour), layouts (LAYOUT objects), text strings (TEXT/MTEXT code 1) and font files (STYLE codes
 * 3/4); fonts missing from the font dir are pushed to cadmini.onPushFontFile as a renderer would.
 * The view calls keep a small view state and succeed only while a drawing is open. Nothing is drawn.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <unistd.h>

typedef struct { char **v; int n; } list;

static int inited, opened, renderer, cur, mode, w, h, rangeOn;
static int opts[5]; /* retrograde, linear, line width, draw blocks, all font */
static float scale = 1, dx, dy, angle, rx, ry;
static list layers, texts, layouts, fonts;
static char *layerOff, *buf, charset[24], fontdir[1024];

static void add(list *l, const char *s, int unique)
{
	int i;
	if (unique)
		for (i = 0; i < l->n; i++)
			if (!strcmp(l->v[i], s)) return;
	l->v = realloc(l->v, (l->n + 1) * sizeof(char *));
	l->v[l->n++] = strdup(s);
}

static void clear(list *l)
{
	while (l->n > 0) free(l->v[--l->n]);
	free(l->v);
	l->v = NULL;
}

static void freeDoc(void)
{
	clear(&layers); clear(&texts); clear(&layouts); clear(&fonts);
	free(layerOff); layerOff = NULL;
	opened = renderer = cur = rangeOn = 0;
	scale = 1; dx = dy = angle = 0;
}

/* Next group code / value pair of a DXF buffer; lines are cut in place. */
static int nextPair(char **p, int *code, char **val)
{
	char *c = *p, *e;
	if (!*c) return 0;
	e = strchr(c, '\n');
	if (!e) return 0;
	*e = 0;
	*code = atoi(c);
	*val = e + 1;
	e = strchr(*val, '\n');
	if (e) { *e = 0; *p = e + 1; } else *p = *val + strlen(*val);
	e = *val + strlen(*val);
	while (e > *val && (e[-1] == '\r' || e[-1] == ' ')) *--e = 0;
	return 1;
}

static void parseDxf(char *p)
{
	char type[32] = "", var[32] = "", ver[16] = "", *val, *t;
	int code;
	while (nextPair(&p, &code, &val)) {
		for (t = val; *t == ' '; t++);
		if (code == 0) {
			snprintf(type, sizeof type, "%s", t);
			if (!strcmp(t, "SECTION")) opened = 1;
		} else if (code == 9) {
			snprintf(var, sizeof var, "%s", t);
		} else if (code == 1 && !strcmp(var, "$ACADVER")) {
			snprintf(ver, sizeof ver, "%s", t); var[0] = 0;
		} else if (code == 3 && !strcmp(var, "$DWGCODEPAGE")) {
			if (!strncasecmp(t, "ANSI_", 5)) snprintf(charset, sizeof charset, "windows-%s", t + 5);
			var[0] = 0;
		} else if (!strcmp(type, "LAYER") && code == 2) {
			add(&layers, t, 0);
			layerOff = realloc(layerOff, layers.n);
			layerOff[layers.n - 1] = 0;
		} else if (!strcmp(type, "LAYER") && code == 62 && layers.n > 0) {
			layerOff[layers.n - 1] = atoi(t) < 0;
		} else if (!strcmp(type, "STYLE") && (code == 3 || code == 4) && *t) {
			add(&fonts, t, 1);
		} else if ((!strcmp(type, "TEXT") || !strcmp(type, "MTEXT")) && code == 1 && *t) {
			add(&texts, val, 1);
		} else if (!strcmp(type, "LAYOUT") && code == 1) {
			add(&layouts, t, 1);
		}
	}
	if (strcmp(ver, "AC1021") >= 0) strcpy(charset, "UTF-8");
}

/* Java string from the drawing's bytes in its code page (Latin-1 when the JVM lacks it). */
static jstring jstr(JNIEnv *env, const char *s)
{
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
	jsize n = strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, n);
	jobject r;
	(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
	r = (*env)->NewObject(env, sc, ctor, b, (*env)->NewStringUTF(env, charset));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		r = (*env)->NewObject(env, sc, ctor, b, (*env)->NewStringUTF(env, "ISO-8859-1"));
	}
	return r;
}

static void listAdd(JNIEnv *env, jobject l, jobject o)
{
	jclass lc = (*env)->FindClass(env, "java/util/List");
	(*env)->CallBooleanMethod(env, l, (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z"), o);
}

static int fontExists(const char *name)
{
	char path[1400], *t;
	snprintf(path, sizeof path, "%s%s", fontdir, name);
	if (!access(path, R_OK)) return 1;
	for (t = path + strlen(fontdir); *t; t++) *t = tolower((unsigned char) *t);
	return !access(path, R_OK);
}

/* Pushes each STYLE font that is neither in the font dir nor replaced by one that is there. */
static void pushFonts(JNIEnv *env, jclass cls, jobject repl)
{
	jclass lc = (*env)->FindClass(env, "java/util/List");
	jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
	jmethodID push = (*env)->GetStaticMethodID(env, cls, "onPushFontFile", "(Ljava/lang/String;)V");
	int i, j, n = repl ? (*env)->CallIntMethod(env, repl, (*env)->GetMethodID(env, lc, "size", "()I")) : 0;
	char name[256], *t;
	for (i = 0; i < fonts.n; (*env)->PopLocalFrame(env, NULL), i++) {
		(*env)->PushLocalFrame(env, 16);
		t = strrchr(fonts.v[i], '\\');
		if (!t) t = strrchr(fonts.v[i], '/');
		snprintf(name, sizeof name - 4, "%s", t ? t + 1 : fonts.v[i]);
		if (!strchr(name, '.')) strcat(name, ".shx");
		if (fontExists(name)) continue;
		for (j = 0; j + 1 < n; j += 2) {
			jstring s = (*env)->CallObjectMethod(env, repl, get, j), d;
			const char *sc = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			int hit = sc && !strcasecmp(sc, name);
			if (sc) (*env)->ReleaseStringUTFChars(env, s, sc);
			if (hit && (d = (*env)->CallObjectMethod(env, repl, get, j + 1)) != NULL) {
				const char *dc = (*env)->GetStringUTFChars(env, d, NULL);
				hit = *dc && fontExists(dc);
				(*env)->ReleaseStringUTFChars(env, d, dc);
				if (hit) break;
			}
		}
		if (j + 1 < n) continue;
		(*env)->CallStaticVoidMethod(env, cls, push, (*env)->NewStringUTF(env, name));
		if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
	}
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_eltalia_android_cadmini_##name

FN(jboolean, init)(JNIEnv *env, jclass c) { inited = 1; return JNI_TRUE; }
FN(jboolean, finit)(JNIEnv *env, jclass c) { freeDoc(); inited = 0; return JNI_TRUE; }
FN(jint, getnumRefs)(JNIEnv *env, jclass c) { return opened; }
FN(jboolean, close)(JNIEnv *env, jclass c) { int was = opened; freeDoc(); return was; }

FN(jboolean, open)(JNIEnv *env, jclass cls, jstring file, jobject fontList)
{
	const char *path;
	FILE *f;
	long n;
	freeDoc();
	if (!inited || !file) return JNI_FALSE;
	path = (*env)->GetStringUTFChars(env, file, NULL);
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (!f) return JNI_FALSE;
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	rewind(f);
	buf = malloc(n + 1);
	n = fread(buf, 1, n, f);
	buf[n] = 0;
	fclose(f);
	strcpy(charset, "windows-1252");
	add(&layouts, "Model", 1);
	if (n >= 6 && !strncmp(buf, "AC10", 4)) {
		opened = 1;
		add(&layers, "0", 0);
		layerOff = calloc(1, 1);
	} else if (memchr(buf, 0, n) == NULL) {
		parseDxf(buf);
		if (opened && !layers.n) {
			add(&layers, "0", 0);
			layerOff = calloc(1, 1);
		}
	}
	free(buf);
	buf = NULL;
	if (!opened) return JNI_FALSE;
	pushFonts(env, cls, fontList);
	return JNI_TRUE;
}

FN(void, getLayer)(JNIEnv *env, jclass c, jobject l)
{
	jclass ic = (*env)->FindClass(env, "com/melsalio/data/OdaLayerItem");
	jmethodID ctor = (*env)->GetMethodID(env, ic, "<init>", "()V");
	jmethodID setName = (*env)->GetMethodID(env, ic, "setName", "(Ljava/lang/String;)V");
	jmethodID setId = (*env)->GetMethodID(env, ic, "setId", "(J)V");
	jmethodID setOff = (*env)->GetMethodID(env, ic, "setOff", "(Z)V");
	int i;
	for (i = 0; opened && i < layers.n; (*env)->PopLocalFrame(env, NULL), i++) {
		jobject it;
		(*env)->PushLocalFrame(env, 16);
		it = (*env)->NewObject(env, ic, ctor);
		(*env)->CallVoidMethod(env, it, setName, jstr(env, layers.v[i]));
		(*env)->CallVoidMethod(env, it, setId, (jlong) (i + 1));
		(*env)->CallVoidMethod(env, it, setOff, (jboolean) layerOff[i]);
		listAdd(env, l, it);
	}
}

/* The layer id is the one getLayer gave (index + 1); bcheck is the new off flag. */
FN(void, setLayerCheck)(JNIEnv *env, jclass c, jlong id, jint off)
{
	if (opened && id >= 1 && id <= layers.n) layerOff[id - 1] = off != 0;
}

FN(jint, getLayouts)(JNIEnv *env, jclass c, jobject l)
{
	int i;
	if (!opened) return -1;
	for (i = 0; i < layouts.n; i++) {
		(*env)->PushLocalFrame(env, 16);
		listAdd(env, l, jstr(env, layouts.v[i]));
		(*env)->PopLocalFrame(env, NULL);
	}
	return cur;
}

FN(void, setLayout)(JNIEnv *env, jclass c, jstring name)
{
	int i;
	const char *s;
	if (!opened || !name) return;
	s = (*env)->GetStringUTFChars(env, name, NULL);
	for (i = 0; i < layouts.n; i++) {
		jstring j = jstr(env, layouts.v[i]);
		const char *t = (*env)->GetStringUTFChars(env, j, NULL);
		int hit = !strcmp(s, t);
		(*env)->ReleaseStringUTFChars(env, j, t);
		(*env)->DeleteLocalRef(env, j);
		if (hit) { cur = i; renderer = 0; scale = 1; dx = dy = angle = 0; break; }
	}
	(*env)->ReleaseStringUTFChars(env, name, s);
}

FN(jboolean, getDeviceList)(JNIEnv *env, jclass c, jobject l)
{
	int i;
	for (i = 0; opened && i < texts.n; i++) {
		(*env)->PushLocalFrame(env, 16);
		listAdd(env, l, jstr(env, texts.v[i]));
		(*env)->PopLocalFrame(env, NULL);
	}
	return opened;
}

FN(jboolean, setFontFillPath)(JNIEnv *env, jclass c, jstring p)
{
	const char *s = (*env)->GetStringUTFChars(env, p, NULL);
	snprintf(fontdir, sizeof fontdir, "%s", s);
	(*env)->ReleaseStringUTFChars(env, p, s);
	return JNI_TRUE;
}

FN(jboolean, setOpenRetrograde)(JNIEnv *env, jclass c, jint v) { opts[0] = v; return JNI_TRUE; }
FN(jboolean, setOpenlinear)(JNIEnv *env, jclass c, jint v) { opts[1] = v; return JNI_TRUE; }
FN(jboolean, setOpenLineWidth)(JNIEnv *env, jclass c, jint v) { opts[2] = v; return JNI_TRUE; }
FN(jboolean, setOpenDrawBlocks)(JNIEnv *env, jclass c, jint v) { opts[3] = v; return JNI_TRUE; }
FN(jboolean, setOpenAllFont)(JNIEnv *env, jclass c, jint v) { opts[4] = v; return JNI_TRUE; }

/* a view not laid out yet gives 0x0: its size comes later through sizeChanged */
FN(jboolean, createRenderer)(JNIEnv *env, jclass c, jint width, jint height)
{
	if (!opened || width < 0 || height < 0) return JNI_FALSE;
	w = width; h = height; renderer = 1;
	return JNI_TRUE;
}

FN(void, sizeChanged)(JNIEnv *env, jclass c, jint width, jint height) { w = width; h = height; }
FN(jboolean, renderFrame)(JNIEnv *env, jclass c) { return opened && renderer; }
FN(jboolean, viewRegen)(JNIEnv *env, jclass c) { return opened && renderer; }
FN(jboolean, zoomExtents)(JNIEnv *env, jclass c)
{
	if (!opened) return JNI_FALSE;
	scale = 1; dx = dy = angle = 0;
	return JNI_TRUE;
}
FN(jboolean, zoom)(JNIEnv *env, jclass c, jfloat f)
{
	if (!opened || f <= 0) return JNI_FALSE;
	scale *= f;
	return JNI_TRUE;
}
FN(jboolean, viewScale)(JNIEnv *env, jclass c, jfloat f) { return Java_com_eltalia_android_cadmini_zoom(env, c, f); }
FN(jboolean, dolly)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	if (!opened) return JNI_FALSE;
	dx += x; dy += y;
	return JNI_TRUE;
}
FN(jboolean, viewTranslate)(JNIEnv *env, jclass c, jfloat x, jfloat y) { return Java_com_eltalia_android_cadmini_dolly(env, c, x, y); }
FN(jboolean, viewRotate)(JNIEnv *env, jclass c, jfloat a)
{
	if (!opened) return JNI_FALSE;
	angle += a;
	return JNI_TRUE;
}
FN(jboolean, viewOrbit)(JNIEnv *env, jclass c, jfloat x, jfloat y) { return Java_com_eltalia_android_cadmini_viewRotate(env, c, x); }
FN(jboolean, viewCanRotate)(JNIEnv *env, jclass c) { return opened; }

/* The magnifier point at screen x, y; (-1, -1) turns it off. */
FN(jboolean, viewRange)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	if (!opened) return JNI_FALSE;
	rangeOn = x >= 0 && y >= 0;
	rx = x; ry = y;
	return JNI_TRUE;
}

FN(jboolean, viewConfigurationChanged)(JNIEnv *env, jclass c, jboolean finish, jfloat cx, jfloat cy)
{
	if (!opened) return JNI_FALSE;
	if (cx > 0 && cy > 0) { w = (int) cx; h = (int) cy; }
	return JNI_TRUE;
}

FN(jboolean, viewSetRenderMode)(JNIEnv *env, jclass c, jint m)
{
	if (!opened) return JNI_FALSE;
	mode = m;
	return JNI_TRUE;
}
FN(jint, viewGetRenderMode)(JNIEnv *env, jclass c) { return opened ? mode : -1; }

/* The view state as text: layout, size, scale, offset, rotation, magnifier, open flags. */
FN(jstring, viewCal)(JNIEnv *env, jclass c)
{
	char s[200];
	if (!opened) return NULL;
	snprintf(s, sizeof s, "%s %dx%d scale=%g dx=%g dy=%g angle=%g range=%s%g,%g opts=%d%d%d%d%d", layouts.v[cur],
		w, h, scale, dx, dy, angle, rangeOn ? "" : "off ", rx, ry, opts[0], opts[1], opts[2], opts[3], opts[4]);
	return jstr(env, s);
}
