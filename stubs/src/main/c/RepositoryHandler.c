/*
 * STAND-IN for the native repository library RepositoryHandler.so that
 * mellevex.util.RepositoryHandler loads; not the product's code. A repository is a folder: the
 * setting of the repository's name (mellevex.imsession.IMEnvBase.getEnv, e.g. CACHE), and its
 * resources are the files and folders under it. Build (see README):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux RepositoryHandler.c -o RepositoryHandler.so
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <dirent.h>
#include <unistd.h>
#include <utime.h>

/* the path of a resource (NULL: of the repository) into buf; 0 when the repository has no folder */
static int path(JNIEnv *env, jstring repository, jstring resource, char *buf, size_t size)
{
	jclass cls = (*env)->FindClass(env, "mellevex/imsession/IMEnvBase");
	jmethodID get = (*env)->GetStaticMethodID(env, cls, "getEnv", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring root = (jstring) (*env)->CallStaticObjectMethod(env, cls, get, repository);
	if (root == NULL)
		return 0;
	const char *r = (*env)->GetStringUTFChars(env, root, NULL);
	const char *s = resource == NULL ? "" : (*env)->GetStringUTFChars(env, resource, NULL);
	snprintf(buf, size, "%s%s%s", r, resource == NULL ? "" : "/", s);
	(*env)->ReleaseStringUTFChars(env, root, r);
	if (resource != NULL)
		(*env)->ReleaseStringUTFChars(env, resource, s);
	return 1;
}

/* makes the folder and the ones it lies in */
static int mkdirs(char *p)
{
	for (char *c = p + 1; *c; c++)
		if (*c == '/')
		{
			*c = 0;
			mkdir(p, 0777);
			*c = '/';
		}
	return mkdir(p, 0777) == 0 || access(p, F_OK) == 0;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_RepositoryHandler_createDirectoryNative(JNIEnv *env, jobject self, jstring repository, jstring dir, jboolean bypass)
{
	char p[4096];
	if (!path(env, repository, dir, p, sizeof p) || !mkdirs(p))
		return NULL;
	return (*env)->NewStringUTF(env, p);
}

JNIEXPORT jstring JNICALL Java_mellevex_util_RepositoryHandler_createLocationNative(JNIEnv *env, jobject self, jstring repository, jstring file, jboolean bypass)
{
	char p[4096];
	if (!path(env, repository, file, p, sizeof p))
		return NULL;
	char *slash = strrchr(p, '/');
	*slash = 0;
	int ok = mkdirs(p);
	*slash = '/';
	return ok ? (*env)->NewStringUTF(env, p) : NULL;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_RepositoryHandler_getLocationNative(JNIEnv *env, jobject self, jstring repository, jstring resource)
{
	char p[4096];
	if (!path(env, repository, resource, p, sizeof p) || access(p, F_OK) != 0)
		return NULL;
	return (*env)->NewStringUTF(env, p);
}

/* 0: the repository's folder can be written, -1: not */
JNIEXPORT jint JNICALL Java_mellevex_util_RepositoryHandler_getRepositoryStatusNative(JNIEnv *env, jobject self, jstring repository)
{
	char p[4096];
	return path(env, repository, NULL, p, sizeof p) && access(p, W_OK) == 0 ? 0 : -1;
}

/* 0: the resource exists, -1: not */
JNIEXPORT jint JNICALL Java_mellevex_util_RepositoryHandler_checkResourceStatusNative(JNIEnv *env, jobject self, jstring repository, jstring resource)
{
	char p[4096];
	return path(env, repository, resource, p, sizeof p) && access(p, F_OK) == 0 ? 0 : -1;
}

static int removeOne(const char *p, const struct stat *st, int flag, struct FTW *ftw)
{
	return remove(p);
}

/* 0: removed (with all it holds), -1: not */
JNIEXPORT jint JNICALL Java_mellevex_util_RepositoryHandler_removeResourceNative(JNIEnv *env, jobject self, jstring repository, jstring resource)
{
	char p[4096];
	if (!path(env, repository, resource, p, sizeof p) || access(p, F_OK) != 0)
		return -1;
	return nftw(p, removeOne, 16, FTW_DEPTH | FTW_PHYS) == 0 ? 0 : -1;
}

/* adds the names (relative to the repository) of the files or folders under dir to list */
static void collect(JNIEnv *env, jobject list, jmethodID add, const char *root, const char *rel, int dirs, int recursive)
{
	char p[4096];
	snprintf(p, sizeof p, "%s%s%s", root, *rel ? "/" : "", rel);
	DIR *d = opendir(p);
	if (d == NULL)
		return;
	struct dirent *e;
	while ((e = readdir(d)) != NULL)
	{
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, ".."))
			continue;
		char name[4096], full[4096];
		struct stat st;
		snprintf(name, sizeof name, "%s%s%s", rel, *rel ? "/" : "", e->d_name);
		snprintf(full, sizeof full, "%s/%s", root, name);
		if (stat(full, &st) != 0)
			continue;
		if (S_ISDIR(st.st_mode) == dirs)
		{
			jstring s = (*env)->NewStringUTF(env, name);
			(*env)->CallBooleanMethod(env, list, add, s);
			(*env)->DeleteLocalRef(env, s);
		}
		if (S_ISDIR(st.st_mode) && recursive)
			collect(env, list, add, root, name, dirs, recursive);
	}
	closedir(d);
}

static jobjectArray list(JNIEnv *env, jstring repository, int dirs, jboolean recursive)
{
	char root[4096];
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	if (!path(env, repository, NULL, root, sizeof root))
		return (*env)->NewObjectArray(env, 0, stringClass, NULL);
	jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
	jobject l = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	collect(env, l, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), root, "", dirs, recursive);
	jobjectArray empty = (*env)->NewObjectArray(env, 0, stringClass, NULL);
	return (jobjectArray) (*env)->CallObjectMethod(env, l, (*env)->GetMethodID(env, cls, "toArray", "([Ljava/lang/Object;)[Ljava/lang/Object;"), empty);
}

JNIEXPORT jobjectArray JNICALL Java_mellevex_util_RepositoryHandler_listFilesNative(JNIEnv *env, jobject self, jstring repository, jboolean recursive)
{
	return list(env, repository, 0, recursive);
}

JNIEXPORT jobjectArray JNICALL Java_mellevex_util_RepositoryHandler_listDirsNative(JNIEnv *env, jobject self, jstring repository, jboolean recursive)
{
	return list(env, repository, 1, recursive);
}

/* { modified, accessed } in seconds since 1970, or null when the resource doesn't exist */
JNIEXPORT jintArray JNICALL Java_mellevex_util_RepositoryHandler_getTimePropertiesNative(JNIEnv *env, jobject self, jstring repository, jstring resource)
{
	char p[4096];
	struct stat st;
	if (!path(env, repository, resource, p, sizeof p) || stat(p, &st) != 0)
		return NULL;
	jint t[2] = { (jint) st.st_mtime, (jint) st.st_atime };
	jintArray a = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, a, 0, 2, t);
	return a;
}

JNIEXPORT void JNICALL Java_mellevex_util_RepositoryHandler_setTimePropertiesNative(JNIEnv *env, jobject self, jstring repository, jstring resource, jintArray timeFields)
{
	char p[4096];
	jint t[2];
	if (!path(env, repository, resource, p, sizeof p) || (*env)->GetArrayLength(env, timeFields) < 2)
		return;
	(*env)->GetIntArrayRegion(env, timeFields, 0, 2, t);
	struct utimbuf u = { t[1], t[0] };
	utime(p, &u);
}
