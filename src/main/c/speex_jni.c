/*
 * JNI functions of hc.x.speech.Speex over libspeex, built into the app's native library xf.
 * Encoder and decoder share one mode (narrowband), so one frame size.
 */
#include <jni.h>
#include <speex/speex.h>
#include <speex/speex_header.h>

static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int quality = -1;

static const SpeexMode *mode(void)
{
	return speex_lib_get_mode(SPEEX_MODEID_NB);
}

static int frame_size(void)
{
	int n = 0;
	speex_mode_query(mode(), SPEEX_MODE_FRAME_SIZE, &n);
	return n;
}

static jint static_int(JNIEnv *env, jclass cls, const char *name)
{
	return (*env)->GetStaticIntField(env, cls, (*env)->GetStaticFieldID(env, cls, name, "I"));
}

static jint audio_format(JNIEnv *env, const char *name)
{
	return static_int(env, (*env)->FindClass(env, "android/media/AudioFormat"), name);
}

JNIEXPORT void JNICALL Java_hc_x_speech_Speex_close(JNIEnv *env, jclass cls)
{
	if (enc_state != NULL) {
		speex_encoder_destroy(enc_state);
		speex_bits_destroy(&enc_bits);
		enc_state = NULL;
	}
	if (dec_state != NULL) {
		speex_decoder_destroy(dec_state);
		speex_bits_destroy(&dec_bits);
		dec_state = NULL;
	}
}

JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_open(JNIEnv *env, jclass cls, jint compression, jint samplerate)
{
	int rate = samplerate;
	Java_hc_x_speech_Speex_close(env, cls);
	quality = compression;
	enc_state = speex_encoder_init(mode());
	dec_state = speex_decoder_init(mode());
	if (enc_state == NULL || dec_state == NULL)
		return -1;
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(enc_state, SPEEX_SET_SAMPLING_RATE, &rate);
	speex_decoder_ctl(dec_state, SPEEX_SET_SAMPLING_RATE, &rate);
	speex_bits_init(&enc_bits);
	speex_bits_init(&dec_bits);
	return 0;
}

JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_getFrameSize(JNIEnv *env, jclass cls)
{
	return frame_size();
}

JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_getSampleRate(JNIEnv *env, jclass cls)
{
	int rate = 0;
	if (enc_state != NULL)
		speex_encoder_ctl(enc_state, SPEEX_GET_SAMPLING_RATE, &rate);
	return rate;
}

/* libspeex codes 16-bit mono samples. */
JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_getAudioEncoding(JNIEnv *env, jclass cls)
{
	return audio_format(env, "ENCODING_PCM_16BIT");
}

JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_getChannelConfig(JNIEnv *env, jclass cls)
{
	return audio_format(env, "CHANNEL_IN_MONO");
}

/* The quality the encoder was opened with; before open, the class's default. */
JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_getCompression(JNIEnv *env, jclass cls)
{
	return quality >= 0 ? quality : static_int(env, cls, "compression");
}

/* The header's frame_size carries the encoded bytes per frame, which the decoder reads per frame. */
JNIEXPORT jbyteArray JNICALL Java_hc_x_speech_Speex_createHeader(JNIEnv *env, jclass cls, jobject info)
{
	jclass c = (*env)->GetObjectClass(env, info);
	SpeexHeader header;
	int size = 0;
	char *packet;
	jbyteArray result;
	speex_init_header(&header,
			(*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, c, "getRate", "()I")),
			(*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, c, "getChannels", "()I")),
			mode());
	header.frame_size = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, c, "getFrameSize", "()I"));
	packet = speex_header_to_packet(&header, &size);
	result = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) packet);
	speex_header_free(packet);
	return result;
}

/* null when the bytes are not a Speex header. */
JNIEXPORT jobject JNICALL Java_hc_x_speech_Speex_parseHeaderInfo(JNIEnv *env, jclass cls, jbyteArray data)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	SpeexHeader *header = speex_packet_to_header((char *) bytes, (*env)->GetArrayLength(env, data));
	jclass c;
	jobject info;
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	if (header == NULL)
		return NULL;
	c = (*env)->FindClass(env, "hc/x/speech/SpeexHeaderInfo");
	info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(III)V"),
			header->rate, header->nb_channels, header->frame_size);
	speex_header_free(header);
	return info;
}

/* Encodes one frame from lin[offset], zero-padded when size is short; returns the encoded bytes. */
JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_encode(JNIEnv *env, jclass cls, jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	int n = frame_size();
	spx_int16_t frame[n];
	jbyte *out;
	int i, bytes;
	if (enc_state == NULL || size <= 0)
		return 0;
	for (i = 0; i < n; i++)
		frame[i] = 0;
	(*env)->GetShortArrayRegion(env, lin, offset, size < n ? size : n, frame);
	speex_bits_reset(&enc_bits);
	speex_encode_int(enc_state, frame, &enc_bits);
	out = (*env)->GetByteArrayElements(env, encoded, NULL);
	bytes = speex_bits_write(&enc_bits, (char *) out, (*env)->GetArrayLength(env, encoded));
	(*env)->ReleaseByteArrayElements(env, encoded, out, 0);
	return bytes;
}

/* Decodes one frame of size bytes into lin; returns the samples, 0 when the frame does not decode. */
JNIEXPORT jint JNICALL Java_hc_x_speech_Speex_decode(JNIEnv *env, jclass cls, jbyteArray encoded, jshortArray lin, jint size)
{
	int n = frame_size();
	spx_int16_t frame[n];
	jbyte *in;
	if (dec_state == NULL)
		return 0;
	in = (*env)->GetByteArrayElements(env, encoded, NULL);
	speex_bits_read_from(&dec_bits, (char *) in, size);
	(*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
	if (speex_decode_int(dec_state, &dec_bits, frame) != 0)
		return 0;
	(*env)->SetShortArrayRegion(env, lin, 0, n, frame);
	return n;
}
