package solver;

/** The system the rows belong to; the row updates pass it along and read nothing of it. */
public class EquationSystem {
}
