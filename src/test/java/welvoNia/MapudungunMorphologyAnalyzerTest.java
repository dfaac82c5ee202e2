/*
 * Tests the morphology analyzer in two ways: its main is run in a child JVM that reads words from
 * standard input, and its stdout, stderr and exit status are checked; its data readers and parsers
 * are also called directly on an instance loaded from small data files. The write helper puts
 * lines into temporary files, which serve as data files or as redirected input for run. The parses
 * helper turns parse results into compact text so that the expected order of parses can be
 * compared in one string.
 */
package welvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapudungunMorphologyAnalyzerTest
{

	/**
	 * Gives each test a fresh folder for the files made by write, removed when the test ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test method, so each direct test loads its own data
	 * into an empty analyzer.
	 */
	private MapudungunMorphologyAnalyzer analyzer = new MapudungunMorphologyAnalyzer();

	/**
	 * Mirrors the usage line main prints when it gets the wrong number of arguments.
	 */
	private static final String USAGE = "java " + MapudungunMorphologyAnalyzer.class.getName() + " <stem-data-file> <suffix-data-file>";

	/*
	 * Writes the given lines to a new file in the temporary folder and returns its path
	 */
	private String write( String... lines ) throws Exception
	{
		File file = folder.newFile();
		Writer w = new FileWriter( file );
		for ( String line : lines )
		{
			// Every line, the last one included, ends in a newline, so the reader sees each line
			// as complete.
			w.write( line + "\n" );
		}
		// Closing flushes the writer, so the file is complete before a child process or reader
		// opens it.
		w.close();
		return file.getPath();
	}

	/*
	 * The analyzer's main in a child JVM, on the build's compiled classes
	 */
	private ProcessBuilder analyzerProcess( String... args ) throws Exception
	{
		Vector<String> command = new Vector<String>();
		// Uses the java binary of the running JRE, so the child runs on the same Java as the test.
		command.add( new File( System.getProperty("java.home"), "bin/java" ).getPath() );
		command.add( "-cp" );
		// The code source location is the directory or jar that holds the compiled analyzer class;
		// going through a URI turns escaped characters such as spaces back into a usable path.
		command.add( new File( MapudungunMorphologyAnalyzer.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath() );
		command.add( MapudungunMorphologyAnalyzer.class.getName() );
		for ( String arg : args )
		{
			command.add( arg );
		}
		return new ProcessBuilder( command );
	}

	/*
	 * Runs main on the given input lines and returns { stdout, stderr, exit status }
	 */
	private String[] run( String[] input, String... args ) throws Exception
	{
		// Input comes from a file rather than a pipe, so the child reaches end of input after the
		// last line.
		Process p = analyzerProcess( args ).redirectInput( new File( write( input ) ) ).start();
		String out = new String( p.getInputStream().readAllBytes() );
		String err = new String( p.getErrorStream().readAllBytes() );
		// The exit status is read after both streams are drained; it is returned as a string in
		// slot 2.
		return new String[] { out, err, String.valueOf( p.waitFor() ) };
	}

	/*
	 * The parses of word as text: the f-structures of each parse joined by " ", each parse followed by ";"
	 */
	private String parses( String word )
	{
		// With stem f-structure N and suffixes P and R, the text is "N P R;"; no parses give "".
		String text = "";
		for ( Vector parse : analyzer.parseWord( word ) )
		{
			for ( int morphemeIndex = 0; morphemeIndex < parse.size(); morphemeIndex++ )
			{
				if ( morphemeIndex == 0 )
				{
					text += ((MapudungunMorphologyAnalyzer.Stem) parse.get(morphemeIndex)).fstructure;
				}
				else
				{
					text += " " + ((MapudungunMorphologyAnalyzer.Suffix) parse.get(morphemeIndex)).fstructure;
				}
			}
			text += ";";
		}
		return text;
	}

	@Test(timeout = 30000)
	public void answersEachWordThroughAPipeUntilExitOrEndOfInput() throws Exception
	{
		Process p = analyzerProcess( "data/stems.txt", "data/suffixes.txt" ).start();
		Writer in = new OutputStreamWriter( p.getOutputStream() );
		BufferedReader out = new BufferedReader( new InputStreamReader( p.getInputStream() ) );

		// Main's own format differs from parses: morphemes are joined by ", " and each parse ends
		// in "; ". An unknown or empty word gets an empty line.
		String[][] wordsAndAnswers = {
			{ "amukelan", "((root amu) (gloss go)), ((aspect habitual)), ((polarity negative)), ((mood indicative) (person 1) (number sg)); " },
			{ "antu",     "((root antu) (gloss sun)); ((root antu) (gloss day)); " },
			{ "xyz",      "" },
			{ "",         "" },
		};
		// Each answer is read before the next word is sent
		for ( String[] wordAndAnswer : wordsAndAnswers )
		{
			in.write( wordAndAnswer[0] + "\n" );
			in.flush();
			// readLine blocks until the child writes, so the child must flush after each answer or
			// the timeout fires.
			assertEquals( wordAndAnswer[1], out.readLine() );
		}

		// Input stays open: only **EXIT** can end the run here, and the word after it gets no answer
		in.write( "**EXIT**\nrukamew\n" );
		in.flush();
		// stdin is still open here, so a null line means the child ended because of **EXIT**.
		assertNull( out.readLine() );
		assertEquals( 0, p.waitFor() );
		in.close();

		// The same word from file input does get an answer, and the run ends with status 0 at end
		// of input.
		String[] ended = run( new String[] { "rukamew" }, "data/stems.txt", "data/suffixes.txt" );
		assertEquals( "((root ruka) (gloss house)), ((case locative)); \n", ended[0] );
		assertEquals( "0", ended[2] );
	}

	@Test(timeout = 30000)
	public void wrongArgumentCountPrintsTheUsageAndReadsNoWord() throws Exception
	{
		// One argument instead of two: only the usage appears, and amukelan is never answered.
		String[] result = run( new String[] { "amukelan" }, "data/stems.txt" );
		assertEquals( "The command line must look like:\t" + USAGE + "\n\n\tExiting...\n", result[0] );
		assertEquals( "0", result[2] );
	}

	@Test(timeout = 30000)
	public void illFormedDataEndsTheRunAndAMissingFileOnlyPrintsItsError() throws Exception
	{
		// Each file's first line is well formed. The bad stem line has no commas, and the bad
		// suffix line gives a word where the slot number goes.
		String stems = write( "ruka, N, ((root ruka))", "ruka N ((root ruka))" );
		String suffixes = write( "mew, N, 1, -, -, ((case locative))", "mew, N, first, -, -, ((case locative))" );
		String[] word = { "ruka" };

		String[] badStem = run( word, stems, "data/suffixes.txt" );
		assertEquals( "", badStem[0] );
		assertTrue( badStem[1].contains( "stem data file: " + stems ) );
		assertTrue( badStem[1].contains( "<stem-graph>, <stem-POS>, <f-structure>" ) );
		assertTrue( badStem[1].contains( "|ruka N ((root ruka))|" ) );

		String[] badSuffix = run( word, "data/stems.txt", suffixes );
		assertEquals( "", badSuffix[0] );
		assertTrue( badSuffix[1].contains( "suffix data file: " + suffixes ) );
		assertTrue( badSuffix[1].contains( "|mew, N, first, -, -, ((case locative))|" ) );

		// With no suffixes read, a bare noun still parses and a suffixed one does not
		String[] missing = run( new String[] { "ruka", "rukamew" }, "data/stems.txt", "no-such-file.txt" );
		// The missing suffix file is reported, but the run goes on: ruka gets its parse and
		// rukamew gets an empty line.
		assertEquals( "((root ruka) (gloss house)); \n\n", missing[0] );
		assertTrue( missing[1].contains( "no-such-file.txt" ) );
	}

	@Test
	public void suffixesGoToStrictlyLowerSlotsOfTheHeadsPOS() throws Exception
	{
		analyzer.readStemDataFile( write( "v, V, V", "n, N, N" ) );
		analyzer.readSuffixDataFile( write(
			"p, N, 3, -, -, P",
			"q, N, 3, -, -, Q",
			"r, N, 2, -, -, R",
			"s, N, , -, -, S",
			"o, V, 1, +, -, O",
			"t, V, 2, -, -, T" ) );

		// Trace: p is in slot 3 and r in slot 2, which falls, so it parses. In npq, slot 3 is
		// followed by 3; in nrp, slot 2 is followed by 3; and o belongs to V, not N.
		assertEquals( "N P R;", parses( "npr" ) );
		assertEquals( "", parses( "npq" ) );
		assertEquals( "", parses( "nrp" ) );
		assertEquals( "", parses( "no" ) );
		// The blank slot of s is accepted, but after s no suffix follows, not even r in slot 2.
		assertEquals( "N S;", parses( "ns" ) );
		assertEquals( "", parses( "nsr" ) );

		// A verb is complete only when its last suffix is in slot 1
		assertEquals( "N;", parses( "n" ) );
		assertEquals( "", parses( "v" ) );
		assertEquals( "", parses( "vt" ) );
		assertEquals( "V T O;", parses( "vto" ) );

		// An empty category takes a suffix of any POS
		Vector<Vector> anyPOS = new Vector<Vector>();
		// With an empty POS and the slot limit at MAX_SUFFIX_SLOT, the V suffix o and the N suffix
		// p each add one parse.
		analyzer.parseSuffixGroup( "o", 0, MapudungunMorphologyAnalyzer.Suffix.MAX_SUFFIX_SLOT, "", new Vector(), anyPOS );
		analyzer.parseSuffixGroup( "p", 0, MapudungunMorphologyAnalyzer.Suffix.MAX_SUFFIX_SLOT, "", new Vector(), anyPOS );
		assertEquals( 2, anyPOS.size() );
	}

	@Test
	public void parsesComeByStemLengthThenFileOrder() throws Exception
	{
		// Blank lines, whitespace-only lines and lines whose first non-blank character is # are
		// all skipped, so #b and #c never load.
		analyzer.readStemDataFile( write(
			"# comment",
			"  #b, N, HASH",
			"",
			"bc, N, BC",
			"b, N, B1",
			"   ",
			"b, N, B2" ) );
		analyzer.readSuffixDataFile( write(
			"\t#c, N, 1, -, -, HASH",
			"",
			"c, N, 1, -, -, C1",
			"c, N, 1, -, -, C2" ) );

		// bc splits into stem b plus suffix c, in file order B1, B2 × C1, C2. The longer whole
		// stem BC comes last.
		assertEquals( "B1 C1;B1 C2;B2 C1;B2 C2;BC;", parses( "bc" ) );
		assertEquals( "", parses( "#b" ) );
		assertEquals( "", parses( "b#c" ) );
	}

}
