/*
 * Attaches a Log4j WriterAppender at INFO to the logger named after this class, then logs through
 * the SDK's Logger and checks the text that reaches the writer.
 */
package com.brarator.olp.sdk.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

public class LoggerTest {

	@Test
	public void logsThroughLog4jWithTheCallersLocation() {
		StringWriter out = new StringWriter();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		WriterAppender appender = WriterAppender.newBuilder().setName("test").setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern("%p %C %m%n").build()).build();
		appender.start();
		// Additivity false keeps these events out of parent loggers' appenders, so only this
		// writer receives them.
		LoggerConfig config = new LoggerConfig(LoggerTest.class.getName(), Level.INFO, false);
		config.addAppender(appender, null, null);
		context.getConfiguration().addLogger(LoggerTest.class.getName(), config);
		context.updateLoggers();

		Logger log = LoggerFactory.getLogger(LoggerTest.class);
		log.debug("id=", 5);
		log.debug("below the level");
		log.debug((Object) "below the level");
		log.debug(new Exception("below the level"));
		log.info("id=", 5);
		log.error("failed", new Exception("boom"));
		String[] lines = out.toString().split("\n");
		// The debug calls are below INFO and print nothing. The varargs parts are joined without a
		// separator, giving "id=5".
		assertEquals("INFO " + LoggerTest.class.getName() + " id=5", lines[0]);
		assertEquals("ERROR " + LoggerTest.class.getName() + " failed", lines[1]);
	}
}
