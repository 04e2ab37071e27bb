/*
 * Data holder for one payment-type entry: an id, an icon, a display name, an app id, a priority
 * and a sale value. It has public fields with matching getters and setters. toString prints all
 * six fields in one brace-delimited line.
 */
package com.alex.haier.bean;

public class PayTypeName {

        public int paytype_id;
        public String icon;
        public String name;
        public int app_id;
        public int priority;
        public double sale;

        /**
         * Leaves every field at its default (0, null or 0.0), so callers fill it later through
         * setters or direct assignment.
         */
        public PayTypeName(){

        }

        /**
         * Copies all six arguments as given, with no checks, so null strings and negative numbers
         * are stored unchanged.
         */
        public PayTypeName(int paytype_id, String icon, String name, int app_id, int priority, double sale) {
            this.paytype_id = paytype_id;
            this.icon = icon;
            this.name = name;
            this.app_id = app_id;
            this.priority = priority;
            this.sale = sale;
        }

        public int getApp_id() {
            return app_id;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public int getPaytype_id() {
            return paytype_id;
        }

        public int getPriority() {
            return priority;
        }

        public double getSale() {
            return sale;
        }

        public void setApp_id(int app_id) {
            this.app_id = app_id;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPaytype_id(int paytype_id) {
            this.paytype_id = paytype_id;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setSale(double sale) {
            this.sale = sale;
        }

    @Override
    public String toString() {
        return "ThirdPayTypeName{" +
                "paytype_id=" + paytype_id +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", app_id=" + app_id +
                ", priority=" + priority +
                ", sale=" + sale +
                '}';
    }
}
