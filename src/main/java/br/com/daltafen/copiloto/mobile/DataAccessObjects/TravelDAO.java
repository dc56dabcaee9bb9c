/*
 * Lazily created singleton DAO for Travel rows whose full listing is sorted by start time, newest
 * first.
 */
package br.com.daltafen.copiloto.mobile.DataAccessObjects;

import br.com.daltafen.copiloto.mobile.Entities.Travel;

import com.activeandroid.query.Select;

import java.util.List;

public class TravelDAO extends GenericDAO<Travel> {

    private static TravelDAO instance;

    private TravelDAO() {
    }

    @Override
    public List<Travel> listAll(){
        // startDate is the column behind the startTime field.
        return  new Select().from(Travel.class).orderBy("startDate DESC").execute();
    }

    public static synchronized TravelDAO getInstance() {
        if (instance == null) {
            instance = new TravelDAO();
        }
        return instance;
    }

}
