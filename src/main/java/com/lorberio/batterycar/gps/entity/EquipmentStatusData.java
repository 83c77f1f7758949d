/*
 * Models a device-status reply in three nested levels: the outer object with an int state and a
 * list, one DeviceStatusEntity per record with a sequence number, creation time and one
 * StatusEntity, and StatusEntity holding eighteen status values. Reading any status walks
 * getDeviceStatus(), picks an entry, then calls getStatus() before the individual getter. Each
 * step can yield null if that level was never set. All members are plain fields behind setters
 * that only assign and getters that only return.
 */
package com.lorberio.batterycar.gps.entity;

import java.util.List;

public class EquipmentStatusData {
    /**
     * Reply-level status code, separate from the per-record status objects inside the list; left
     * as a raw int.
     */
    private int state;//	状态

    /**
     * Entries stay in list order; nothing here sorts them by sequenceNum or drops duplicates, and
     * the getter returns this same list.
     */
    private List<DeviceStatusEntity> deviceStatus;//	状态信息

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceStatus(List<DeviceStatusEntity> deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getState() {
        return state;
    }

    public List<DeviceStatusEntity> getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * One record in the status list; static nested, so it can be built without an enclosing
     * EquipmentStatusData.
     */
    public static class DeviceStatusEntity {
        private int sequenceNum;//	编号
        private String createDate;//创建时间
        /**
         * Holds the detailed flags; null until setStatus is called, so callers should check it
         * before reading any flag.
         */
        private StatusEntity status;

        public void setSequenceNum(int sequenceNum) {
            this.sequenceNum = sequenceNum;
        }

        public void setStatus(StatusEntity status) {
            this.status = status;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getSequenceNum() {
            return sequenceNum;
        }

        public StatusEntity getStatus() {
            return status;
        }

        public String getCreateDate() {
            return createDate;
        }

        /**
         * Every value here is a String rather than a boolean or number, so callers compare text
         * and must handle null for any value the data left out.
         */
        public static class StatusEntity {
            private String power;//	电源
            private String cruise;//	巡航
            private String realTimeStatus;//实时状态
            private String stateOfVehicleRepair;//车辆维修状态
            private String vehicleState;//	车辆状态
            private String speedLimitMode;//	限速模式
            /**
             * These four fields carry no note of their own and, like the rest, are stored as raw
             * text.
             */
            private String overVoltageCondition;
            private String undervoltageState;
            private String powerRemoteAntiTheft;
            private String motorFaultHall;
            private String brake;//剎車狀態
            private String turnFault;//轉把故障
            private String controllerFault;//控制器故障
            /**
             * The four gear values are independent fields; nothing here makes them exclusive, so
             * more than one can hold a value at once.
             */
            private String fourGearStatus;//四档状态
            private String threeGearStatus;//三档状态
            private String twoGearStatus;//二档状态
            private String oneGearStatus;//一档状态
            private String chargingStatus;//充电状态

            /**
             * No setter validates, trims or defaults its input, so each getter returns exactly
             * what was set.
             */
            public void setOverVoltageCondition(String overVoltageCondition) {
                this.overVoltageCondition = overVoltageCondition;
            }

            public void setUndervoltageState(String undervoltageState) {
                this.undervoltageState = undervoltageState;
            }

            public void setPowerRemoteAntiTheft(String powerRemoteAntiTheft) {
                this.powerRemoteAntiTheft = powerRemoteAntiTheft;
            }

            public void setMotorFaultHall(String motorFaultHall) {
                this.motorFaultHall = motorFaultHall;
            }

            public void setBrake(String brake) {
                this.brake = brake;
            }

            public void setTurnFault(String turnFault) {
                this.turnFault = turnFault;
            }

            public void setControllerFault(String controllerFault) {
                this.controllerFault = controllerFault;
            }

            public void setFourGearStatus(String fourGearStatus) {
                this.fourGearStatus = fourGearStatus;
            }

            public void setThreeGearStatus(String threeGearStatus) {
                this.threeGearStatus = threeGearStatus;
            }

            public void setTwoGearStatus(String twoGearStatus) {
                this.twoGearStatus = twoGearStatus;
            }

            public void setOneGearStatus(String oneGearStatus) {
                this.oneGearStatus = oneGearStatus;
            }

            public void setChargingStatus(String chargingStatus) {
                this.chargingStatus = chargingStatus;
            }

            public void setPower(String power) {
                this.power = power;
            }

            public void setCruise(String cruise) {
                this.cruise = cruise;
            }

            public void setRealTimeStatus(String realTimeStatus) {
                this.realTimeStatus = realTimeStatus;
            }

            public void setStateOfVehicleRepair(String stateOfVehicleRepair) {
                this.stateOfVehicleRepair = stateOfVehicleRepair;
            }

            public void setVehicleState(String vehicleState) {
                this.vehicleState = vehicleState;
            }

            public void setSpeedLimitMode(String speedLimitMode) {
                this.speedLimitMode = speedLimitMode;
            }

            public String getOverVoltageCondition() {
                return overVoltageCondition;
            }

            public String getUndervoltageState() {
                return undervoltageState;
            }

            public String getPowerRemoteAntiTheft() {
                return powerRemoteAntiTheft;
            }

            public String getMotorFaultHall() {
                return motorFaultHall;
            }

            public String getBrake() {
                return brake;
            }

            public String getTurnFault() {
                return turnFault;
            }

            public String getControllerFault() {
                return controllerFault;
            }

            public String getFourGearStatus() {
                return fourGearStatus;
            }

            public String getThreeGearStatus() {
                return threeGearStatus;
            }

            public String getTwoGearStatus() {
                return twoGearStatus;
            }

            public String getOneGearStatus() {
                return oneGearStatus;
            }

            public String getChargingStatus() {
                return chargingStatus;
            }

            public String getPower() {
                return power;
            }

            public String getCruise() {
                return cruise;
            }

            public String getRealTimeStatus() {
                return realTimeStatus;
            }

            public String getStateOfVehicleRepair() {
                return stateOfVehicleRepair;
            }

            public String getVehicleState() {
                return vehicleState;
            }

            public String getSpeedLimitMode() {
                return speedLimitMode;
            }
        }
    }
}
