package com.BraroTra.ZWCAD.Meta;

/**
 * <p>搜索的具体内容
 *
 */
public class ZWSearchType {
	/** 搜索的内容 */
	private String type; 
	/** 搜索内容对应的值 */
	private ZWSearchValue value;

	/**
     * <p>搜索的具体内容
     */
	public ZWSearchType() {
		// Leaves type and value null until the setters are called, and toString then prints "null"
		// for them.
		super();
	}

	/**
     * <p>搜索的具体内容
     *
     * @param type 搜索的内容
     * @param value 搜索内容对应的值
     */
	public ZWSearchType(String type, ZWSearchValue value) {
		super();
		this.type = type;
		this.value = value;
	}

	/**
     * <p>获得 搜索的内容
     * 
     * @return 搜索的内容
     */
	public String getType() {
		return type;
	}

	/**
     * <p>设置 搜索的内容
     * 
     * @param type 搜索的内容
     */
	public void setType(String type) {
		this.type = type;
	}

	/**
     * <p>获得搜索内容对应的值
     * 
     * @return 搜索内容对应的值
     */
	public ZWSearchValue getValue() {
		return value;
	}

	/**
     * <p>设置搜索内容对应的值
     * 
     * @param value 搜索内容对应的值
     */
	public void setValue(ZWSearchValue value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// value is printed through ZWSearchValue's own toString.
		return "ZWSearchType [type=" + type + ", value=" + value + "]";
	}
	
}
