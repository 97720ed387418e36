/*
 * Models one page of a paged listing as it arrives in JSON: paging counters and flags on the outer
 * class, and the listed records as a list of the nested ResultBean. Jackson annotations mark both
 * classes for JSON binding, and when Jackson reads them it fills fields through the setters,
 * matching each key to the accessor of the same spelling and filling result element by element.
 * The class computes nothing itself. Every getter hands back exactly what the last setter or the
 * parser stored, and fields absent from the input keep 0, false or null.
 */
package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown keys in the JSON are skipped instead of raising an error, so the payload may carry more
 * fields than are declared here without breaking the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FamousPersonListBean {

    /**
     * The paging values from here to totalPages are stored as received; no member derives one from
     * another, so whether hasNext, hasPre, nextPage and prePage agree with pageNo and totalPages
     * depends entirely on the sender.
     */
    private boolean autoCount;
    private boolean autoRows;
    private int first;
    /**
     * Untyped list: when read by Jackson its elements become plain maps, lists, strings, numbers
     * or booleans, so callers must cast before use.
     */
    private List<?> footer;
    private boolean hasNext;
    private boolean hasPre;
    private int nextPage;
    /**
     * Declared as Object, so order and orderBy (and returnURL and rows below) accept any JSON
     * shape; a null in the input leaves them null, and a string arrives as a String.
     */
    private Object order;
    private Object orderBy;
    private boolean orderBySetted;
    /**
     * pageNo and pageSize are primitives, so a missing key reads as 0; a zero here cannot be told
     * apart from an absent value.
     */
    private int pageNo;
    private int pageSize;
    private int prePage;
    private Object returnURL;
    private Object rows;
    /**
     * total and totalCount are kept as two separate numbers; neither setter copies into the other.
     */
    private int total;
    private int totalCount;
    private int totalPages;
    
    /**
     * Each element of the JSON array is bound to a ResultBean; the list is null when the key is
     * absent and empty for an empty array.
     */
    private List<ResultBean> result;

    public int getFirst() {
        return first;
    }

    public List<?> getFooter() {
        return footer;
    }

    public int getNextPage() {
        return nextPage;
    }

    public Object getOrder() {
        return order;
    }

    public Object getOrderBy() {
        return orderBy;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPrePage() {
        return prePage;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public Object getReturnURL() {
        return returnURL;
    }

    public Object getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean isAutoCount() {
        return autoCount;
    }

    public boolean isAutoRows() {
        return autoRows;
    }

    /**
     * Boolean getters named isX bind to the key x, so isHasNext pairs with setHasNext under the
     * key hasNext; renaming either one breaks that pairing.
     */
    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isHasPre() {
        return hasPre;
    }

    public boolean isOrderBySetted() {
        return orderBySetted;
    }

    public void setAutoCount(boolean autoCount) {
        this.autoCount = autoCount;
    }

    public void setAutoRows(boolean autoRows) {
        this.autoRows = autoRows;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setFooter(List<?> footer) {
        this.footer = footer;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setHasPre(boolean hasPre) {
        this.hasPre = hasPre;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setOrder(Object order) {
        this.order = order;
    }

    public void setOrderBy(Object orderBy) {
        this.orderBy = orderBy;
    }

    public void setOrderBySetted(boolean orderBySetted) {
        this.orderBySetted = orderBySetted;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPrePage(int prePage) {
        this.prePage = prePage;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public void setReturnURL(Object returnURL) {
        this.returnURL = returnURL;
    }

    public void setRows(Object rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * One record of the page; it also ignores unknown keys, and its underscore accessors such as
     * getCategory_name bind to keys spelled with the underscore, like category_name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultBean {

        /**
         * The birthday is kept as raw text; no date parsing happens here.
         */
        private String birthday;

        private String category;

        private String category_name;

        private String g0;

        private String g1;

        private String g10;

        private String g11;

        private String g12;

        private String g2;

        private String g3;

        private String g4;

        private String g5;

        private String g6;

        private String g7;

        private String g8;

        private String g9;

        /**
         * A primitive int, so a record without an id reads as 0.
         */
        private int id;

        private String introduction;

        /**
         * Bound to the key is_hot through isIs_hot and setIs_hot.
         */
        private boolean is_hot;

        private String name;

        /**
         * orderByClause is untyped as well and comes back exactly as parsed.
         */
        private Object orderByClause;

        private String photo_l;

        private String photo_m;

        /**
         * Unlike photo_l and photo_m, photo_s and pinyin are typed Object and may hold any JSON
         * value, so callers must check the type before treating them as text.
         */
        private Object photo_s;

        private Object pinyin;

        public String getBirthday() {
            return birthday;
        }

        public String getCategory() {
            return category;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getG0() {
            return g0;
        }

        public String getG1() {
            return g1;
        }

        public String getG10() {
            return g10;
        }

        public String getG11() {
            return g11;
        }

        public String getG12() {
            return g12;
        }

        public String getG2() {
            return g2;
        }

        public String getG3() {
            return g3;
        }

        public String getG4() {
            return g4;
        }

        public String getG5() {
            return g5;
        }

        public String getG6() {
            return g6;
        }

        public String getG7() {
            return g7;
        }

        public String getG8() {
            return g8;
        }

        public String getG9() {
            return g9;
        }

        public int getId() {
            return id;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getName() {
            return name;
        }

        public Object getOrderByClause() {
            return orderByClause;
        }

        public String getPhoto_l() {
            return photo_l;
        }

        public String getPhoto_m() {
            return photo_m;
        }

        public Object getPhoto_s() {
            return photo_s;
        }

        public Object getPinyin() {
            return pinyin;
        }

        public boolean isIs_hot() {
            return is_hot;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public void setG0(String g0) {
            this.g0 = g0;
        }

        public void setG1(String g1) {
            this.g1 = g1;
        }

        public void setG10(String g10) {
            this.g10 = g10;
        }

        public void setG11(String g11) {
            this.g11 = g11;
        }

        public void setG12(String g12) {
            this.g12 = g12;
        }

        public void setG2(String g2) {
            this.g2 = g2;
        }

        public void setG3(String g3) {
            this.g3 = g3;
        }

        public void setG4(String g4) {
            this.g4 = g4;
        }

        public void setG5(String g5) {
            this.g5 = g5;
        }

        public void setG6(String g6) {
            this.g6 = g6;
        }

        public void setG7(String g7) {
            this.g7 = g7;
        }

        public void setG8(String g8) {
            this.g8 = g8;
        }

        public void setG9(String g9) {
            this.g9 = g9;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setIs_hot(boolean is_hot) {
            this.is_hot = is_hot;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrderByClause(Object orderByClause) {
            this.orderByClause = orderByClause;
        }

        public void setPhoto_l(String photo_l) {
            this.photo_l = photo_l;
        }

        public void setPhoto_m(String photo_m) {
            this.photo_m = photo_m;
        }

        public void setPhoto_s(Object photo_s) {
            this.photo_s = photo_s;
        }

        public void setPinyin(Object pinyin) {
            this.pinyin = pinyin;
        }
    }

}
