/*
 * Lazily created singleton DAO for Measure rows, adding a time-ordered average-speed query for one
 * travel to the generic reads and writes.
 */
package br.com.daltafen.copiloto.mobile.DataAccessObjects;

import br.com.daltafen.copiloto.mobile.Entities.Measure;
import br.com.daltafen.copiloto.mobile.Entities.Travel;

import com.activeandroid.query.Select;

import java.util.List;

public class MeasureDAO extends GenericDAO<Measure> {

    private static MeasureDAO instance;

    private MeasureDAO() {
    }

    /**
     * Synchronized so racing first calls still create a single instance.
     */
    public static synchronized MeasureDAO getInstance() {
        if (instance == null) {
            instance = new MeasureDAO();
        }
        return instance;
    }

    public List<Measure> listAverageSpeedByTravel(Travel travel) {
        // travel must not be null; its id is matched against the travel foreign key column.
        return new Select().from(Measure.class)
                .where("travel = ? AND type = ?", travel.getId(), Measure.AVERAGE_SPEED)
                .orderBy("timestamp ASC")
                .execute();
    }
}
