package ac.uk.susx.jack.tag.context;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SQLContext;

/**
 * Holds a single shared spark context and sql context
 */
public class Context {

    /**
     * The number of threads = number of cpu cores times three
     */
    public static final int THREADS = Runtime.getRuntime().availableProcessors() * 3; // multiply by 3

    /**
     * A local master with THREADS worker threads, so all work runs inside this JVM.
     */
    private final static SparkConf conf = new SparkConf().setAppName("clusterapp").setMaster("local[" + Context.THREADS + "]");
    /**
     * Static fields initialise in textual order. conf must come first, and context is still null
     * here, so context() builds the instance. sqlContext relies on this line having run.
     */
    private final static JavaSparkContext context = context();
    private final static SQLContext sqlContext = new SQLContext(context);

    private Context() {
    }

    /**
     * Returns the shared spark context, creating one if it does not exist yet.
     * @return A spark context
     */
    public static JavaSparkContext context() {
        // Only true during class initialisation. Afterwards every call returns the same instance.
        if (context == null) {
            JavaSparkContext con = new JavaSparkContext(conf);
            con.setLogLevel("ERROR");
            return con;
        }
        return context;
    }

    /**
     * Gets an sql context
     * @return
     * SQLContext
     */
    public static SQLContext sqlContext() {
        return sqlContext;
    }
}
