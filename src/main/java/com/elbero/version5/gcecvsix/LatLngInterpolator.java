/*
 * Computes the point a given fraction of the way between two LatLng positions, in three ways.
 * Linear blends degrees directly, LinearFixed does the same but crosses the 180th meridian the
 * short way, and Spherical follows the great circle. Fraction 0 gives a and 1 gives b; none of the
 * classes keeps state.
 */
package com.elbero.version5.gcecvsix;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight-line interpolation between the two positions.
     */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Degrees are blended without wrapping, so longitudes 170 and -170 at 0.5 give 0, the
            // long way round the globe.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /*
    Linear interpolation that takes the shortest way in longitude.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /*
    Spherical linear interpolation along the great circle.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = Math.toRadians(a.latitude);
            double fromLng = Math.toRadians(a.longitude);
            double toLat = Math.toRadians(b.latitude);
            double toLng = Math.toRadians(b.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // sin(angle) is near zero when the points coincide and also when they are antipodal,
            // where the great circle is undefined; both cases return a unchanged.
            if (sinAngle < 0.000001d) {
                return a;
            }
            float f1 = fraction;
            // Slerp weights: fraction 0 gives a1 = 1 and b1 = 0, and 0.5 weights both points
            // equally.
            double a1 = sin((1 - f1) * angle) / sinAngle;
            double b1 = sin(f1 * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a1 * cosFromLat * cos(fromLng) + b1 * cosToLat * cos(toLng);
            double y = a1 * cosFromLat * sin(fromLng) + b1 * cosToLat * sin(toLng);
            double z = a1 * sin(fromLat) + b1 * sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = atan2(z, sqrt(x * x + y * y));
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        /**
         * Returns the central angle between the points in radians, between 0 and π, using h as the
         * haversine of that angle.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            double h = hav(dLat) + cos(fromLat) * cos(toLat) * hav(dLng);
            return 2 * asin(sqrt(h));
        }

        private double hav(double x) {
            double sinHalf = sin(x * 0.5d);
            return sinHalf * sinHalf;
        }
    }
}
