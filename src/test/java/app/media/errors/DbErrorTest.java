/*
 * Checks the user message of an IO DbErrorType: the base text, then the details and the cause's
 * message on their own lines.
 */
package app.media.errors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbErrorTest {
    @Test
    public void theMessageAddsTheDetailsAndTheCauseWhenThereAreAny() {
        String io = "A file could not be read or written.";
        assertEquals(io + "\n/x.sc\nrefused", DbErrorType.IO.withCause(new IOException("refused")).setDetails("/x.sc").message(app()));
        // A cause without a message and no details add nothing, leaving the base text alone.
        assertEquals(io, DbErrorType.IO.withCause(new IOException()).message(app()));
    }
}
