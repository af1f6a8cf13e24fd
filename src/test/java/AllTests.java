import org.junit.runner.RunWith;
import org.junit.runners.Suite;

// One MIDlet for all tests, in this order; the exit comes last.
@RunWith(Suite.class)
@Suite.SuiteClasses({MenuTest.class, GameTest.class, GameRulesTest.class, ScoreTest.class, NetworkTest.class, ExitTest.class})
public class AllTests {
}
