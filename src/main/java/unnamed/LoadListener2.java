package unnamed;

/**
 * Interface implemented by classes that field service requests
 */
public interface LoadListener2 {

    void onSuccess(ItemList mediaList);

    void onFailure(Exception che);

}
