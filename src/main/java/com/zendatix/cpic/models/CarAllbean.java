package com.zendatix.cpic.models;

import java.util.List;

/**
 * The user's cars (read with Gson from the car list answer): {"carList":[{"carId", "carNo",
 * "carType", "cityName"}]}.
 */
public class CarAllbean {

    private List<CarListBean> carList;

    public List<CarListBean> getCarList() {
        return carList;
    }

    public static class CarListBean {

        private int carId;
        private String carNo;
        private String carType;
        private String cityName;

        public int getCarId() {
            return carId;
        }

        public String getCarNo() {
            return carNo;
        }

        /** "02" small car, "01" large car. */
        public String getCarType() {
            return carType;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
