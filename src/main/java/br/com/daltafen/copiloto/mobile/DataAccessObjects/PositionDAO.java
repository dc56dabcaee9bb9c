/*
 * Singleton DAO for Position rows, mostly answering questions about one travel. Each query builds
 * a fresh Select on the travel column using the travel's id and sorts by timestamp where order
 * matters. Only listPositionsByTravel guards against a null or unsaved travel, so the other
 * methods that take a travel need a non-null one.
 */
package br.com.daltafen.copiloto.mobile.DataAccessObjects;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class PositionDAO extends GenericDAO<Position> {

    private static PositionDAO instance;

    private PositionDAO() {
    }

    public static synchronized PositionDAO getInstance() {
        if (instance == null) {
            instance = new PositionDAO();
        }
        return instance;
    }

    public List<Position> listPositionsByTravel(Travel travel) {
        List<Position> positions;
        // A null travel, or one never saved and so without an id, gives an empty list instead of a
        // query.
        if (travel != null && travel.getId() != null) {
            positions = new Select().from(Position.class)
                    .where("travel = ?", travel.getId())
                    .execute();
        } else {
            positions = new ArrayList<>();
        }
        return positions;
    }

    public Position getLastPositionOfTravel(Travel travel) {
        return new Select().from(Position.class)
                .where("travel = ?", travel.getId())
                .orderBy("timestamp DESC")
                .limit(1)
                .executeSingle();
    }

    /**
     * Newest position over all travels.
     */
    public Position getLastPosition() {
        return new Select().from(Position.class)
                .orderBy("timestamp DESC")
                .limit(1)
                .executeSingle();
    }

    public Integer getPositionsCountOfTravel(Travel travel) {
        return new Select().from(Position.class)
                .where("travel = ?", travel.getId())
                .count();
    }

    public Integer getPositionCountOfTravelWithSpeed(Travel travel) {
        // speed > 0 leaves out fixes reported as stationary.
        return new Select().from(Position.class)
                .where("travel = ? AND speed > 0", travel.getId())
                .count();
    }

    public List<Position> getPositionsBefore(Position position, Travel travel, Integer qtd) {
        // Ascending order with limit qtd returns the oldest qtd earlier positions: with earlier
        // timestamps 1 to 10 and qtd 3 the result is 1, 2, 3.
        return new Select().from(Position.class)
                .where("travel = ? AND timestamp < ?", travel.getId(), position.timestamp)
                .orderBy("timestamp ASC")
                .limit(qtd)
                .execute();
    }
}
