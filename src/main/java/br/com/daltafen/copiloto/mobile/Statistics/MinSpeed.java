/*
 * Folds a position into a travel's running minimum speed, where 0 means no minimum yet and speeds
 * at or below 0 are skipped so stops never become the minimum; e.g. minimum 0 then speed 12 gives
 * 12, and a later speed of 30 keeps 12.
 */
package br.com.daltafen.copiloto.mobile.Statistics;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;

public class MinSpeed {
    public static Float calculate(Travel travel, Position position) {
        if (position.speed <= 0) {
            return travel.minimumSpeed;
        } else {
            if (travel.minimumSpeed == 0) {
                return position.speed;
            } else {
                if (position.speed < travel.minimumSpeed) {
                    return position.speed;
                } else {
                    return travel.minimumSpeed;
                }
            }
        }
    }
}
