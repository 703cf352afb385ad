package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.util.List;

/**
 * Content of a group JSON file: the book information of "info"[0] and the file list of "file".
 * The number fields are boxed because a key can be missing from the JSON (getInteger gives null).
 */
public class JsonBean {
    /**
     * Null when the key is absent. Unboxing it, e.g. int n = getBookNO(), then throws
     * NullPointerException, so test for null first.
     */
    private Integer bookNO;//笔记本编号
    private String bookName;//笔记本名称
    private Integer bookCover;//封面
    /**
     * Float here but int in Book and BookInfo; storing 148.5 into Book keeps only 148.
     */
    private Float width;//宽
    private Float height;//高
    private Integer pageNO;//页码
    private String className;//分类名称
    /**
     * Null until setFileInfoList is called; check it before iterating.
     */
    private List<FileInfo> fileInfoList;//文件列表

    public Integer getBookNO() {
        return bookNO;
    }

    public void setBookNO(Integer bookNO) {
        this.bookNO = bookNO;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public Integer getBookCover() {
        return bookCover;
    }

    public void setBookCover(Integer bookCover) {
        this.bookCover = bookCover;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Integer getPageNO() {
        return pageNO;
    }

    public void setPageNO(Integer pageNO) {
        this.pageNO = pageNO;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    @Override
    public String toString() {
        return "JsonBean{" +
                "bookNO=" + bookNO +
                ", bookName='" + bookName + '\'' +
                ", bookCover=" + bookCover +
                ", width=" + width +
                ", height=" + height +
                ", pageNO=" + pageNO +
                ", className='" + className + '\'' +
                ", fileInfoList=" + fileInfoList +
                '}';
    }
}
