package unnamed;

/**
 * A tab configuration handed to TabConfigHelper.applyConfig.
 */
public class TabConfig {
}
