package DormeTo;

/** An SQL string function (see ScalarFunction). */
public abstract class StringFunction extends ScalarFunction {
}
