/*
 * Holds one book record as thirteen private fields, each with a getter and setter pair and no
 * checks or logic of its own. Nothing is derived: ints read 0 and strings null until a caller sets
 * them, and toString prints every field in declaration order for logging.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * One row of book_table: a notebook, either a pen book (book_no from the pen) or one of the
 * built-in books.
 */
public class Book {
    private int id;//sqlite编号
    private String customerId;//笔记本唯一标识 MAC_id，页码表 b_customerId
    private String bookGroupId;//分组ID
    /**
     * Creation date and time sit in two separate strings, so ordering books by creation means
     * comparing createDate first and createTime only on a tie.
     */
    private String createDate;//创建日期 yyyy-MM-dd
    private String createTime;//创建时间 HH:mm:ss
    private int bookNO;//笔记本编号
    private String bookName;//笔记本名称
    private int bookCover;//封面
    private int states;//状态
    /**
     * Width and height are int here and in BookInfo but Float in JsonBean, so a value taken from
     * JsonBean has to be narrowed to fit.
     */
    private int width;//宽度
    private int height;//高度
    /**
     * Both last-edit fields are plain strings set independently; nothing here keeps lastTableName
     * and lastEditTime in step.
     */
    private String lastTableName;//最后编辑的页
    private String lastEditTime;//最后编辑时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getBookGroupId() {
        return bookGroupId;
    }

    public void setBookGroupId(String bookGroupId) {
        this.bookGroupId = bookGroupId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public int getBookCover() {
        return bookCover;
    }

    public void setBookCover(int bookCover) {
        this.bookCover = bookCover;
    }

    public int getStates() {
        return states;
    }

    /**
     * Any int is stored as given, with no range check.
     */
    public void setStates(int states) {
        this.states = states;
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

    public String getLastTableName() {
        return lastTableName;
    }

    public void setLastTableName(String lastTableName) {
        this.lastTableName = lastTableName;
    }

    public String getLastEditTime() {
        return lastEditTime;
    }

    public void setLastEditTime(String lastEditTime) {
        this.lastEditTime = lastEditTime;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so an unset bookName
        // prints as bookName='null' while an unset bookNO prints as bookNO=0.
        return "Book{" +
                "id=" + id +
                ", customerId='" + customerId + '\'' +
                ", bookGroupId='" + bookGroupId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", bookNO=" + bookNO +
                ", bookName='" + bookName + '\'' +
                ", bookCover=" + bookCover +
                ", states=" + states +
                ", width=" + width +
                ", height=" + height +
                ", lastTableName='" + lastTableName + '\'' +
                ", lastEditTime='" + lastEditTime + '\'' +
                '}';
    }
}
