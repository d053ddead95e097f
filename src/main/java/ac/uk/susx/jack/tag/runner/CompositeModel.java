/*
 * Pairs a DataFrame with a fitted ml model so that one return value can carry both; both are set
 * once in the constructor.
 */
package ac.uk.susx.jack.tag.runner;

import org.apache.spark.ml.Model;
import org.apache.spark.sql.DataFrame;

public class CompositeModel<A extends Model> {
    private final DataFrame df;
    private final A model;

    public CompositeModel(DataFrame docs, A model) {
        this.model = model;
        this.df = docs;
    }

    public DataFrame data() {
        return df;
    }

    public A model() {
        return model;
    }
}
