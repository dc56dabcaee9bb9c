/*
 * Generic ActiveAndroid data access for one Model type: writes delegate to the model's own save
 * and delete, while reads build Select queries on the table class found reflectively from the
 * subclass's type argument.
 */
package br.com.daltafen.copiloto.mobile.DataAccessObjects;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class GenericDAO<T extends Model> {

    public GenericDAO() {
    }

    public Long insert(T obj) {
        // Returns the row id that save reports.
        return obj.save();
    }

    public void save(T obj) {
        obj.save();
    }

    public void delete(T obj) {
        obj.delete();
    }

    @SuppressWarnings("unchecked")
    public List<T> listAll() { return new Select().from(getModelClass()).execute();}

    public Integer count() { return new Select().from(getModelClass()).count();}

    public T get(Long id) { return (T) new Select().from(getModelClass()).where("id = ?", id).executeSingle();}

    // Model class taken from the type argument the concrete DAO passes to GenericDAO
    private Class getModelClass(){
        // Fails with a cast error unless called on a subclass that fixes T, such as MeasureDAO.
        return (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

}
