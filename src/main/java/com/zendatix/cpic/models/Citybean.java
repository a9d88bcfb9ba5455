package com.zendatix.cpic.models;

import java.util.List;

/**
 * The third-party city list (read with Gson): {"data":{"list":[city]}}, a city being
 * {"name", "apikey", "params":{...}, "subcities":[city]} ("subcities" may be absent).
 */
public class Citybean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /** One city (or a sub-city of one). */
        public static class ListBean {

            private String name;
            private String apikey;
            private ParamsBean params;
            private List<ListBean> subcities;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /** The code the violation query takes for this city. */
            public String getApikey() {
                return apikey;
            }

            public void setApikey(String apikey) {
                this.apikey = apikey;
            }

            public ParamsBean getParams() {
                return params;
            }

            public List<ListBean> getSubcities() {
                return subcities;
            }
        }

        /**
         * The car details a city's query needs. Empty: not asked; "0": the whole value; n > 0: the
         * first n characters; n < 0: the last -n characters.
         */
        public static class ParamsBean {
            public String ecode;
            public String vcode;
            public String owner;
            public String idnum;
            public String regcertcode;
            public String uname;
            public String pwd;
        }
    }
}
