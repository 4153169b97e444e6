package com.melsalio;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与共享数据
 */
public interface IConstants {
	/** FileAddActivity 选中的文件路径，由传输界面读取 */
	List<String> REQUEST_DATA = new ArrayList<String>();
}
