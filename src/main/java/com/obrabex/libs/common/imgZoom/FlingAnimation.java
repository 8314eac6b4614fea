package com.obrabex.libs.common.imgZoom;

/**
 * 飞滑移动动画
 */
public class FlingAnimation implements Animation {

	/** 阻尼系数 */
	private float	factor			= 0.95f;
	/** 最小阀值 */
	private float	threshold		= 10.0F;

	/** X轴滑动速度 */
	private float	velocityX;
	/** Y轴滑动速度 */
	private float	velocityY;

	/** 监听器 */
	private FlingAnimationListener listener;

	/**
	 * 更新动画
	 */
	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		float seconds = deltaTime / 1000.0f;

		float distanceX = velocityX * seconds;
		float distanceY = velocityY * seconds;

		// Speed decays by 5% per update no matter how long deltaTime is, so the decay depends on
		// the frame rate.
		velocityX *= factor;
		velocityY *= factor;

		// Continues while either axis is still above the threshold, and stops once both have
		// fallen to it.
		boolean hasNext = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(distanceX, distanceY);
			// onMove is still called on the last step before onComplete.
			if (!hasNext) {
				listener.onComplete();
			}
		}

		return hasNext;
	}

	/**
	 * 设置x轴移动速度
	 * 
	 * @param velocityX x轴移动速度
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	/**
	 * 设置y轴移动速度
	 * 
	 * @param velocityY y轴移动速度
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener 监听器
	 */
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
