package ac.uk.susx.jack.tag.cluster;

import java.io.Serializable;

/**
 * Base of the clustering algorithms. Serializable because Spark functions defined inside a
 * subclass capture the instance.
 */
public abstract class AbstractClustering implements Serializable {

    private final String name;

    public AbstractClustering(String name) {
        this.name = name;
    }
}
