package com.dalmevo.constant;

/**
 * @description 标记参数
 * 
 */
public class MarkConstant {
	/** 对话框确认按钮 */
	public static final int DIALOG_POSITIVE = 20130801;

	/** 对话框取消按钮 */
	public static final int DIALOG_NEGATIVE = 20130802;

	/** WIN8 等待圈 */
	public static final int WAIT_DIALOG_WIN8 = 20130803;

	/** 普通等待圈 */
	public static final int WAIT_DIALOG_NORMAL = 20130804;

}
