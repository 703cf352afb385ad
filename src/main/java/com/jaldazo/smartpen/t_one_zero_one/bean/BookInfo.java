package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * Book entry of the book JSON file ("info"[0]); fastjson writes it from the getters, giving the
 * keys customerId, bookNO, bookName, width and height.
 */
public class BookInfo {
    /**
     * fastjson writes this under the key "customerId"; renaming the getter renames the key in the
     * file.
     */
    private String customerId;//笔记本唯一标识
    private int bookNO;//笔记本编号
    private String bookName;//笔记本名称
    /**
     * Width and height are written as whole numbers because the fields are int.
     */
    private int width;//宽
    private int height;//高

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getBookNO() {
        return bookNO;
    }

    public void setBookNO(int bookNO) {
        this.bookNO = bookNO;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "BookInfo{" +
                "customerId='" + customerId + '\'' +
                ", bookNO=" + bookNO +
                ", bookName='" + bookName + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
