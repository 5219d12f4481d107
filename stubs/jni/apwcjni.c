/*
 * Stand-in for the maker's native analysis library libapwcjni, which can't be had: the natives of
 * com.quarivio.healthnew.HealthDataAnalysis that the app calls (nPwc_Open, nPwc_MakeRawDatapacket,
 * nPwc_Close). The build compiles it into the folder on java.library.path.
 *
 * nPwc_MakeRawDatapacket packs one measurement for the SDK host in this project's own format
 * (little-endian; the maker's can't be known), read back by the host stand-in (stubs/host):
 *   "PWC1", id length (1) + id, name length (1) + name,
 *   height (2), weight (2), age (1), sex (1), SP (2), DP (2), PR (2), sample rate (2), sample bits (1),
 *   sample count n (4), n samples (int16), n cuff pressures (1 each),
 *   extra wave length (2) + extra wave, extra value (4), checksum (1: low byte of the sum before it).
 * The int arguments are taken in the order the app passes them: height, weight, age, sex, SP, DP,
 * PR, sample rate, sample bits.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_quarivio_healthnew_HealthDataAnalysis_nPwc_1Open(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_quarivio_healthnew_HealthDataAnalysis_nPwc_1Close(JNIEnv *env, jobject self)
{
}

static unsigned char *put(unsigned char *p, long value, int size)
{
	int i;
	for (i = 0; i < size; i++)
		*p++ = (unsigned char) (value >> (8 * i));
	return p;
}

static unsigned char *put_bytes(unsigned char *p, JNIEnv *env, jbyteArray bytes, int size_bytes, jsize len)
{
	p = put(p, len, size_bytes);
	if (len > 0)
		(*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) p);
	return p + len;
}

static jsize length_of(JNIEnv *env, jbyteArray bytes, jsize max)
{
	jsize len = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
	return len > max ? max : len;
}

JNIEXPORT jbyteArray JNICALL Java_com_quarivio_healthnew_HealthDataAnalysis_nPwc_1MakeRawDatapacket(JNIEnv *env,
		jobject self, jshortArray wave, jbyteArray pressures, jint count, jbyteArray user_id, jbyteArray name,
		jint height, jint weight, jint age, jint sex, jint sp, jint dp, jint pr, jint rate, jint bits,
		jbyteArray extra, jint extra_value)
{
	jsize id_len = length_of(env, user_id, 255), name_len = length_of(env, name, 255);
	jsize extra_len = length_of(env, extra, 65535);
	jsize n, size, i;
	unsigned char *packet, *p;
	jshort *samples;
	jbyte *cuff;
	unsigned sum = 0;
	jbyteArray result;

	if (wave == NULL || pressures == NULL || count < 0)
		return NULL;
	n = count;
	if ((*env)->GetArrayLength(env, wave) < n || (*env)->GetArrayLength(env, pressures) < n)
		return NULL;
	size = 4 + 1 + id_len + 1 + name_len + 15 + 4 + 3 * n + 2 + extra_len + 4 + 1;
	packet = malloc(size);
	if (packet == NULL)
		return NULL;
	memcpy(packet, "PWC1", 4);
	p = put_bytes(packet + 4, env, user_id, 1, id_len);
	p = put_bytes(p, env, name, 1, name_len);
	p = put(p, height, 2);
	p = put(p, weight, 2);
	p = put(p, age, 1);
	p = put(p, sex, 1);
	p = put(p, sp, 2);
	p = put(p, dp, 2);
	p = put(p, pr, 2);
	p = put(p, rate, 2);
	p = put(p, bits, 1);
	p = put(p, n, 4);
	samples = (*env)->GetShortArrayElements(env, wave, NULL);
	for (i = 0; i < n; i++)
		p = put(p, samples[i], 2);
	(*env)->ReleaseShortArrayElements(env, wave, samples, JNI_ABORT);
	cuff = (*env)->GetByteArrayElements(env, pressures, NULL);
	memcpy(p, cuff, n);
	p += n;
	(*env)->ReleaseByteArrayElements(env, pressures, cuff, JNI_ABORT);
	p = put_bytes(p, env, extra, 2, extra_len);
	p = put(p, extra_value, 4);
	for (i = 0; i < size - 1; i++)
		sum += packet[i];
	*p = (unsigned char) sum;

	result = (*env)->NewByteArray(env, size);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) packet);
	free(packet);
	return result;
}
