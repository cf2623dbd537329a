package xjsj.leanmeettwo.utils;

import xjsj.leanmeettwo.math.MatrixState;

public class IntersectantUtil {
	/**
	 * Maps a screen touch point to the points A (on the near plane) and
	 * B (on the far plane) of the pick ray.
	 * 
	 * @return a float[6] holding x,y,z of A followed by x,y,z of B
	 */
	public static float[] calculateABPosition(float x, float y, float width,
			float height, float left, float bottom, float near, float far) {
		// Maps x = 0 to -left, the center to 0 and x = width to left. y is flipped because screen
		// y grows downward, so y = 0 gives bottom. Example: width 1080 and x 810 give xh = left /
		// 2.
		float xh = 2 * left * (x - width / 2) / width;
		float yh = 2 * bottom * (height / 2 - y) / height;

		// Scaling the near-plane point by far / near keeps it on the same ray through the eye.
		// Example: near 1 and far 100 give k = 100.
		float k = far / near;
		float[] A = { xh, yh, -near };
		A = MatrixState.fromPtoPreP(A);
		float[] A2 = { xh * k, yh * k, -far };
		A2 = MatrixState.fromPtoPreP(A2);

		return new float[]{A[0], A[1], A[2], A2[0], A2[1], A2[2]};
	}
}
