/*
 * Stand-in for the natives that the WinOpen Delphi host registers for
 * se.bralavel.delphi.NativeCallbacks. The host is not part of this project:
 * each native hands its arguments to the static method of the same name and
 * signature on se.bralavel.delphi.WinOpenHost (stubs/java), which holds the
 * host's data, and returns what it returns. See the README.
 */
#include <jni.h>

#define HOST "se/bralavel/delphi/WinOpenHost"
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_se_bralavel_delphi_NativeCallbacks_##name
#define FE_ARGS JNIEnv *env, jclass c, jlong wpDataId, jlong index, jstring listName, jlong instance, jlong row, jlong col
#define Q_ARGS JNIEnv *env, jclass c, jlong wpDataId, jlongArray index, jobjectArray multName

/* Calls the host's static method and returns its result, or 0 with the Java exception pending */
#define CALL(kind, name, sig, ...) \
	jclass host = (*env)->FindClass(env, HOST); \
	jmethodID method = host ? (*env)->GetStaticMethodID(env, host, name, sig) : NULL; \
	if (method == NULL) \
		return 0; \
	return (*env)->CallStatic##kind##Method(env, host, method, __VA_ARGS__);

#define CALL_VOID(name, sig, ...) \
	jclass host = (*env)->FindClass(env, HOST); \
	jmethodID method = host ? (*env)->GetStaticMethodID(env, host, name, sig) : NULL; \
	if (method != NULL) \
		(*env)->CallStaticVoidMethod(env, host, method, __VA_ARGS__);

#define FE_SIG "(JJLjava/lang/String;JJJ"
#define Q_SIG "(J[J[Ljava/lang/Object;Ljava/lang/String;"
#define CA_SIG "(JLjava/lang/String;"

NATIVE(jlongArray, getInstancesFE)(JNIEnv *env, jclass c, jlong wpDataId, jlong index, jstring listName) {
	CALL(Object, "getInstancesFE", "(JJLjava/lang/String;)[J", wpDataId, index, listName)
}

NATIVE(jboolean, isEndlessFE)(FE_ARGS) {
	CALL(Boolean, "isEndlessFE", FE_SIG ")Z", wpDataId, index, listName, instance, row, col)
}

NATIVE(jlong, getRowCountFE)(FE_ARGS) {
	CALL(Long, "getRowCountFE", FE_SIG ")J", wpDataId, index, listName, instance, row, col)
}

NATIVE(jint, getFieldTypeFE)(FE_ARGS) {
	CALL(Int, "getFieldTypeFE", FE_SIG ")I", wpDataId, index, listName, instance, row, col)
}

NATIVE(jdouble, getFieldDataNumberFE)(FE_ARGS, jlong inMultIndex) {
	CALL(Double, "getFieldDataNumberFE", FE_SIG "J)D", wpDataId, index, listName, instance, row, col, inMultIndex)
}

NATIVE(jstring, getFieldDataStringFE)(FE_ARGS, jlong inMultIndex) {
	CALL(Object, "getFieldDataStringFE", FE_SIG "J)Ljava/lang/String;", wpDataId, index, listName, instance, row, col, inMultIndex)
}

NATIVE(jboolean, getFieldDataBoolFE)(FE_ARGS, jlong inMultIndex) {
	CALL(Boolean, "getFieldDataBoolFE", FE_SIG "J)Z", wpDataId, index, listName, instance, row, col, inMultIndex)
}

NATIVE(jstring, getFieldDataDateFE)(FE_ARGS, jlong inMultIndex) {
	CALL(Object, "getFieldDataDateFE", FE_SIG "J)Ljava/lang/String;", wpDataId, index, listName, instance, row, col, inMultIndex)
}

NATIVE(jlong, getNumberOfMultsQ)(Q_ARGS, jstring fieldName) {
	CALL(Long, "getNumberOfMultsQ", Q_SIG ")J", wpDataId, index, multName, fieldName)
}

NATIVE(jboolean, isSectionVisibleQ)(Q_ARGS, jstring sidName, jlong multRepeat) {
	CALL(Boolean, "isSectionVisibleQ", Q_SIG "J)Z", wpDataId, index, multName, sidName, multRepeat)
}

NATIVE(jstring, getFieldValueQ)(Q_ARGS, jstring fieldName) {
	CALL(Object, "getFieldValueQ", Q_SIG ")Ljava/lang/String;", wpDataId, index, multName, fieldName)
}

NATIVE(void, beginSectionCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring sectionName) {
	CALL_VOID("beginSectionCA", CA_SIG ")V", wpDataId, sectionName)
}

NATIVE(void, initSectionDataCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring sectionName, jstring address) {
	CALL_VOID("initSectionDataCA", CA_SIG "Ljava/lang/String;)V", wpDataId, sectionName, address)
}

NATIVE(void, endSectionCA)(JNIEnv *env, jclass c, jlong wpDataId) {
	CALL_VOID("endSectionCA", "(J)V", wpDataId)
}

NATIVE(void, nextCA)(JNIEnv *env, jclass c, jlong wpDataId) {
	CALL_VOID("nextCA", "(J)V", wpDataId)
}

NATIVE(jboolean, eolCA)(JNIEnv *env, jclass c, jlong wpDataId) {
	CALL(Boolean, "eolCA", "(J)Z", wpDataId)
}

NATIVE(jint, valueTypeCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Int, "valueTypeCA", CA_SIG ")I", wpDataId, address)
}

NATIVE(jboolean, anythingInCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address, jboolean includeZeros) {
	CALL(Boolean, "anythingInCA", CA_SIG "Z)Z", wpDataId, address, includeZeros)
}

NATIVE(jboolean, valueAsBooleanCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Boolean, "valueAsBooleanCA", CA_SIG ")Z", wpDataId, address)
}

NATIVE(jlong, valueAsIntegerCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Long, "valueAsIntegerCA", CA_SIG ")J", wpDataId, address)
}

NATIVE(jdouble, valueAsFloatCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Double, "valueAsFloatCA", CA_SIG ")D", wpDataId, address)
}

NATIVE(jstring, valueAsStringCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Object, "valueAsStringCA", CA_SIG ")Ljava/lang/String;", wpDataId, address)
}

NATIVE(jstring, valueAsDateTimeCA)(JNIEnv *env, jclass c, jlong wpDataId, jstring address) {
	CALL(Object, "valueAsDateTimeCA", CA_SIG ")Ljava/lang/String;", wpDataId, address)
}

NATIVE(jstring, getXBRLInfo)(JNIEnv *env, jclass c, jlong wpDataId, jstring sectionToGet) {
	CALL(Object, "getXBRLInfo", CA_SIG ")Ljava/lang/String;", wpDataId, sectionToGet)
}

NATIVE(jstring, getXBRLIXHeader)(JNIEnv *env, jclass c, jlong wpDataId) {
	CALL(Object, "getXBRLIXHeader", "(J)Ljava/lang/String;", wpDataId)
}

NATIVE(jstring, getXBRLNamespace)(JNIEnv *env, jclass c, jlong wpDataId) {
	CALL(Object, "getXBRLNamespace", "(J)Ljava/lang/String;", wpDataId)
}
