/*
 * Data holder for one notebook page. It carries a row id, the notebook name and unique ID,
 * creation date and time strings, canvas width and height, the point-table name, page name and
 * tag, book and page numbers, a state code, snapshot and background images as byte arrays, and a
 * long update time. All fields are private and change only through setters, which store values
 * without checks. Apart from pageNO, which starts at -1, every field starts at Java's default.
 * Serializable lets a page, images included, pass through Java serialization.
 */
package com.jaldazo.smartpen.t_one_zero_one.bean;

import java.io.Serializable;
import java.util.Arrays;

/*主要用于页面基本信息*/
/*笔记本主键为ID，页码主键为pageGroupId,字段bookCustomerId为笔记本书名*/
public class Page implements Serializable {
        private int id;//笔记表ID
        private String bookCustomerId;//笔记本书名
        private String pageGroupId;//笔记本唯一标识
        private String createData;//创建日期
        private String createTime;//创建时间
        private int width;//画布宽度
        private int height;//画布高度
        private String pointTableName;//点阵表名
        private String pageName;//页码名称
        /**
         * The explicit null has the same effect as leaving the field unset, and toString prints it
         * as null until setPageTag is called.
         */
        private String pageTag =null;//页码标签
        private int bookNO ;//教材所在行
        /**
         * Starts at -1 rather than 0, so a page never given a number reads -1, which differs from
         * a real page 0. bookNO has no such marker and starts at 0.
         */
        private int pageNO = -1;//页码所在列
        /**
         * A new Page starts at 0, which is the local-new value in the list beside the field.
         */
        private int states;//页码类型   0: 本地新建 1:已经上传服务器  3改名字
        /**
         * Snapshot image bytes; the getter hands back this same array object, not a copy.
         */
        private byte [] shotCut;
        /**
         * Background image bytes, stored and returned by reference like shotCut.
         */
        private byte [] pageBackground;
        /**
         * Held as a long, unlike the string creation date and time, and starts at 0.
         */
        private long updataTime;//更新时间

/**
 * The only constructor. It sets nothing, so width and height stay 0 until setWidth and setHeight
 * are called.
 */
public Page() {
        }

        public int getId() {
                return id;
        }

        public void setId(int id) {
                this.id = id;
        }

        public String getBookCustomerId() {
                return bookCustomerId;
        }

        public void setBookCustomerId(String bookCustomerId) {
                this.bookCustomerId = bookCustomerId;
        }

        public String getPageGroupId() {
                return pageGroupId;
        }

        public void setPageGroupId(String pageGroupId) {
                this.pageGroupId = pageGroupId;
        }

        public String getCreateData() {
                return createData;
        }

        public void setCreateData(String createData) {
                this.createData = createData;
        }

        public String getCreateTime() {
                return createTime;
        }

        public void setCreateTime(String createTime) {
                this.createTime = createTime;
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

        public String getPointTableName() {
                return pointTableName;
        }

        public void setPointTableName(String pointTableName) {
                this.pointTableName = pointTableName;
        }

        public String getPageName() {
                return pageName;
        }

        public void setPageName(String pageName) {
                this.pageName = pageName;
        }

        public String getPageTag() {
                return pageTag;
        }

        public void setPageTag(String pageTag) {
                this.pageTag = pageTag;
        }

        public int getBookNO() {
                return bookNO;
        }

        public void setBookNO(int bookNO) {
                this.bookNO = bookNO;
        }

        public int getPageNO() {
                return pageNO;
        }

        public void setPageNO(int pageNO) {
                this.pageNO = pageNO;
        }

        public int getStates() {
                return states;
        }

        public void setStates(int states) {
                this.states = states;
        }

        public byte[] getShotCut() {
                return shotCut;
        }

        public void setShotCut(byte[] shotCut) {
                this.shotCut = shotCut;
        }

        public byte[] getPageBackground() {
                return pageBackground;
        }

        public void setPageBackground(byte[] pageBackground) {
                this.pageBackground = pageBackground;
        }

        public long getUpdataTime() {
                return updataTime;
        }

        public void setUpdataTime(long updataTime) {
                this.updataTime = updataTime;
        }

        /**
         * Includes both image arrays in full through Arrays.toString, so logging a page that has
         * images can produce very long text.
         */
        @Override
        public String toString() {
                return "Page{" +
                        "id=" + id +
                        ", bookCustomerId='" + bookCustomerId + '\'' +
                        ", pageGroupId='" + pageGroupId + '\'' +
                        ", createData='" + createData + '\'' +
                        ", createTime='" + createTime + '\'' +
                        ", width=" + width +
                        ", height=" + height +
                        ", pointTableName='" + pointTableName + '\'' +
                        ", pageName='" + pageName + '\'' +
                        ", pageTag='" + pageTag + '\'' +
                        ", bookNO=" + bookNO +
                        ", pageNO=" + pageNO +
                        ", states=" + states +
                        ", shotCut=" + Arrays.toString(shotCut) +
                        ", pageBackground=" + Arrays.toString(pageBackground) +
                        ", updataTime=" + updataTime +
                        '}';
        }

}
