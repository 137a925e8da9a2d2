/*
 * CountDownLatch that can also be released all at once.
 */
package app.editor;

import java.util.concurrent.CountDownLatch;

public class ZeroLatch
extends CountDownLatch {

/**
 * 构造函数
 * 
 * @param count
 *            计数的总数量
 */
public ZeroLatch(int count) {
	super(count);
}

/**
 * 将计数减到零
 */
public void countDownAll() {
	// Counts down until zero, releasing all waiters; does nothing if the count is already zero.
	while (getCount() > 0) {
		countDown();
	}
}

}
