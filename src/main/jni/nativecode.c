/*
 * The per-pixel part of the Fast Radial Symmetry Transform that EyeLocActivity.FRST() calls.
 * All arrays are rows*cols long and row-major, except gaussVec, which is 2*radius long.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

/* A gradient is significant when its magnitude is above this share of the largest one. */
#define GRADIENT_THRESHOLD_SHARE 0.1f
/* The radial strictness of FRST. */
#define RADIAL_STRICTNESS 2.0f

JNIEXPORT jint JNICALL Java_org_opencv_eyelocvasko_EyeLocActivity_DefSignificantGradElements(
		JNIEnv *env, jclass cls, jintArray xCoords, jintArray yCoords, jfloatArray magJ,
		jintArray signifInd, jint rows, jint cols)
{
	jint *x = (*env)->GetIntArrayElements(env, xCoords, NULL);
	jint *y = (*env)->GetIntArrayElements(env, yCoords, NULL);
	jint *ind = (*env)->GetIntArrayElements(env, signifInd, NULL);
	jfloat *mag = (*env)->GetFloatArrayElements(env, magJ, NULL);
	int size = rows * cols;
	float maxMag = 0;
	int i, count = 0;

	for (i = 0; i < size; i++)
		if (mag[i] > maxMag) maxMag = mag[i];

	for (i = 0; i < size; i++) {
		if (mag[i] > GRADIENT_THRESHOLD_SHARE * maxMag) {
			x[count] = i % cols;
			y[count] = i / cols;
			ind[count] = i;
			count++;
		}
	}

	(*env)->ReleaseFloatArrayElements(env, magJ, mag, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, signifInd, ind, 0);
	(*env)->ReleaseIntArrayElements(env, yCoords, y, 0);
	(*env)->ReleaseIntArrayElements(env, xCoords, x, 0);
	return count;
}

JNIEXPORT jfloat JNICALL Java_org_opencv_eyelocvasko_EyeLocActivity_AffectedPixelsNative(
		JNIEnv *env, jclass cls, jfloatArray maJ, jfloatArray gradXJ, jfloatArray gradYJ,
		jfloatArray magJ, jint n, jint signifNum, jintArray signifInd, jintArray xCoords,
		jintArray yCoords, jfloatArray gaussVec, jint rows, jint cols)
{
	jfloat *ma = (*env)->GetFloatArrayElements(env, maJ, NULL);
	jfloat *gradX = (*env)->GetFloatArrayElements(env, gradXJ, NULL);
	jfloat *gradY = (*env)->GetFloatArrayElements(env, gradYJ, NULL);
	jfloat *mag = (*env)->GetFloatArrayElements(env, magJ, NULL);
	jint *ind = (*env)->GetIntArrayElements(env, signifInd, NULL);
	jint *x = (*env)->GetIntArrayElements(env, xCoords, NULL);
	jint *y = (*env)->GetIntArrayElements(env, yCoords, NULL);
	jfloat *gauss = (*env)->GetFloatArrayElements(env, gaussVec, NULL);
	int size = rows * cols;
	float *orientation = calloc(size, sizeof(float));
	float *magnitude = calloc(size, sizeof(float));
	float kn = (n == 1) ? 8.0f : 9.9f;
	float sigma = n / 4.0f;
	float sum = 0;
	int i;

	/* The gradient points away from the centre of a bright spot, so the affected pixel lies
	   n pixels against it. */
	for (i = 0; i < signifNum; i++) {
		int p = ind[i];
		int ax = x[i] - (int) lroundf(n * gradX[p]);
		int ay = y[i] - (int) lroundf(n * gradY[p]);
		if (ax < 0 || ay < 0 || ax >= cols || ay >= rows)
			continue;
		orientation[ay * cols + ax] += 1;
		magnitude[ay * cols + ax] += mag[p];
	}

	for (i = 0; i < size; i++) {
		float o = fabsf(orientation[i]);
		if (o > kn) o = kn;
		ma[i] = (magnitude[i] / kn) * powf(o / kn, RADIAL_STRICTNESS);
	}

	for (i = 0; i < 2 * n; i++) {
		float d = (float) (i - (n - 1));
		gauss[i] = expf(-d * d / (2 * sigma * sigma));
		sum += gauss[i];
	}

	free(magnitude);
	free(orientation);
	(*env)->ReleaseFloatArrayElements(env, gaussVec, gauss, 0);
	(*env)->ReleaseIntArrayElements(env, yCoords, y, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, xCoords, x, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, signifInd, ind, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, magJ, mag, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, gradYJ, gradY, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, gradXJ, gradX, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, maJ, ma, 0);
	return sum;
}
