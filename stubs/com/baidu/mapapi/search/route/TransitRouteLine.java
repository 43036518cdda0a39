/* Stand-in for the Baidu search SDK's transit route line and its steps (plain holders). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static class TransitStep extends RouteStep {
        /** The old SDK's spelling WAKLING is kept: the app uses it. */
        public enum TransitRouteStepType { BUSLINE, WAKLING }

        private TransitRouteStepType stepType;
        private VehicleInfo vehicleInfo;

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        /** Stand-in only. */
        public void setStepType(TransitRouteStepType stepType) {
            this.stepType = stepType;
        }

        /** Stand-in only. */
        public void setVehicleInfo(VehicleInfo vehicleInfo) {
            this.vehicleInfo = vehicleInfo;
        }
    }
}
