package uikit.recyclerview.internal;

import android.view.animation.AnimationUtils;

import app.range.FlingScroller;

/**
 * SpringBackAnimation有阻尼的回弹
 */
public class SpringBackAnimation extends FlingScroller {
    // 起始时间戳
    public long startTime;
    // 衰减速度
    public float currentVelocity = 0.0f;
    // 起始位置
    public float startValue;
    // 当前位置
    public float currentValue;

    /**
     * 构造器
     *
     * @param damping     The damping ratio.
     * @param stiffness   The stiffness value.
     * @param startValue  start position of animation.
     * @param endValue    destination of animation.
     * @param startVel    current velocity when the animation is started.
     */
    public SpringBackAnimation(float damping, float stiffness, float startValue, float endValue, float startVel) {
        super(damping, stiffness);
        this.startValue = startValue;
        currentValue = this.startValue;
        currentVelocity = startVel;
        setValueThreshold(1.0f);
        setVelocityThreshold(0.0f);
        // The spring works in offsets from startValue. With startValue 100 and endValue 0 its end
        // position is -100, and update() adds positions back onto startValue.
        setEndPosition(endValue - this.startValue, startVel, -1L);
        // The start time is taken after setup from the animation clock, and update() must read the
        // same clock.
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * 平移开始时间
     *
     * @param deltaTime long
     */
    public void shiftStartTime(long deltaTime) {
        // Subtracting moves the start earlier, so the next update() acts as if deltaTime more
        // milliseconds had passed.
        startTime -= deltaTime;
    }

    /**
     * update
     *
     * @return boolean
     */
    public boolean update() {
        long deltaTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // This converts milliseconds to seconds: 250 ms gives 0.25.
        float timeInSec = ((float) deltaTime) / 1000.0f;
        // 计算衰减速度
        currentVelocity = getVelocity(timeInSec);
        // 计算当前移动位置
        float deltaPosition = getPosition(timeInSec);
        // 更新值
        currentValue = startValue + deltaPosition;
        if (isAtEquilibrium(currentValue - startValue, currentVelocity)) {
            // 动画结束
            currentValue = startValue + getEndPosition();
            currentVelocity = 0.0f;
            return true;
        }
        // 动画未结束
        return false;
    }

    public float getCurrentValue() {
        return currentValue;
    }
}
