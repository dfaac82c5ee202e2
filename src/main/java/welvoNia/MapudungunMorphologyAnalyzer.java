package welvoNia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapudungunMorphologyAnalyzer 
{

	/**
	 * Each graph maps to every suffix with that spelling, in file order.
	 */
	private Hashtable<String,Vector<Suffix>> hashOfSuffixes = null;
	/**
	 * Each graph maps to every stem with that spelling, in file order.
	 */
	private Hashtable<String,Vector<Stem>>   hashOfStems    = null;
	
	public MapudungunMorphologyAnalyzer()
	{
		// Instantiate the core data structures of this analyzer
		this.hashOfSuffixes = new Hashtable<String,Vector<Suffix>>();
		this.hashOfStems    = new Hashtable<String,Vector<Stem>>();
	}
	
	public void readStemDataFile( String stemDataFileName )
	{
		int DEBUG = 0;
		
		if ( DEBUG > 0 )
		{
			System.out.println("reading the stem data file and building the hashOfStems data structure");
		}
		
    	// Initialize regular expressions
		// Note the important points in the stem data file:
		//    1. stem-graph can not contain , or white space.
		//    2. stem-POS can not contain , or white space.
    	Pattern stemDataPattern = Pattern.compile( "^\\s*([^,\\s]+)\\s*,\\s*([^,\\s]+)\\s*,\\s*(.*)\\s*$" );
    	Pattern commentPattern  = Pattern.compile( "^\\s*#" );
		Pattern blankLinePattern  = Pattern.compile( "^\\s*$" );


		try
		{
			// Open the stem data file
			BufferedReader br = new BufferedReader( new InputStreamReader( new FileInputStream( stemDataFileName ) ) );
			
			String line;	
			
			// Read a line from the stem data file
			while (( line = br.readLine()) != null)
			{

				if (DEBUG > 0) { System.out.print( "\n\nline: " ); System.out.println(line); System.out.println(); }
			
				// Check if this line is a comment line, if so continue the while loop
				Matcher commentMatcher = commentPattern.matcher(line);
				
				// lookingAt anchors only at the start, so a '#' after leading blanks marks the
				// whole line as a comment. A '#' later in a data line does not.
				if ( commentMatcher.lookingAt() )
				{
					if (DEBUG > 0) { System.out.println("\tFound a comment line, skipping...\n"); }
					continue;
				}

				
				// Check if this line is a Blank line, if so continue the while loop
				Matcher blankLineMatcher = blankLinePattern.matcher(line);
				
				if ( blankLineMatcher.matches() )
				{
					if (DEBUG > 0) { System.out.println("\tFound a Blank line, skipping...\n"); }
					continue;
				}
								
				
				// Get the stem data on this line 
				Matcher stemDataMatcher = stemDataPattern.matcher( line );
				
				Boolean stemDataWellFormated = stemDataMatcher.matches();
				
				if ( !stemDataWellFormated )
				{
					System.err.print("\nIll-formated line in the stem data file: "); System.err.println( stemDataFileName );
					System.err.println("\n\tEach line in the stem data file must look like:\n" );
					System.err.println("\t<stem-graph>, <stem-POS>, <f-structure>\n" );
					System.err.println("The offending line is:\n" );
					System.err.print("|");System.err.print(line);System.err.println("|");
					System.err.println("\nExiting...\n");
					System.err.flush();
					// This ends the whole program with status 0 on the first ill-formed line.
					// Entries read up to that point are not used further.
					System.exit(0);
				}
				
				String stemGraph      = stemDataMatcher.group(1);
				String stemPOS        = stemDataMatcher.group(2);
				// The f-structure group is greedy, so it keeps any trailing blanks and may itself
				// contain commas. With the line "ab, N, [x]  ", fStructure is "[x]  ".
				String fStructure     = stemDataMatcher.group(3);

				if (DEBUG > 0) 
				{ 
					System.out.print("stemGraph: ");      System.out.println(stemGraph) ;
					System.out.print("stemPOS: ");        System.out.println(stemPOS) ;
					System.out.print("fStructure: ");     System.out.println(fStructure) ;
				}

				Stem stem = new Stem(stemGraph, stemPOS, fStructure);

				Vector<Stem> v = null;
				
				// Several stems may share one graph. Each one is kept in order and yields its own
				// parse of the same word.
				if ( this.hashOfStems.containsKey(stem.graph) )
				{
					// This stem is already in the hashtable, add this stem to the already existant vector
					v = this.hashOfStems.get(stem.graph);
					v.addElement(stem);
				}
				else
				{
					v = new Vector<Stem>();
					v.addElement(stem);
				}
				
				this.hashOfStems.put(stem.graph,v);
				
			}
			br.close();

		}
		catch (Exception e)
		{
			// A read failure is only printed. Entries read before it stay in the table and
			// analysis still proceeds.
			e.printStackTrace();
		}
		
		return;
	}
	
	
	public void readSuffixDataFile( String suffixDataFileName )
	{
		int DEBUG = 0;
		
		if ( DEBUG > 0 )
		{
			System.out.println("reading the suffix data file and building the hashOfSuffixes data structure");
		}
		
    	// Initialize regular expressions
    	Pattern suffixDataPattern = Pattern.compile( "^\\s*([^,\\s]+)\\s*,\\s*([^,\\s]+)\\s*,\\s*(\\d*)\\s*,\\s*([+-]?)\\s*,\\s*([+-]?)\\s*,\\s*(.*)\\s*$" );
    	Pattern commentPattern  = Pattern.compile( "^\\s*#" );
		Pattern blankLinePattern  = Pattern.compile( "^\\s*$" );


		try
		{
			// Open the suffix data file
			BufferedReader br = new BufferedReader( new InputStreamReader( new FileInputStream( suffixDataFileName ) ) );
			
			String line;	
			
			// Read a line from the suffix data file
			while (( line = br.readLine()) != null)
			{

				if (DEBUG > 0) { System.out.print( "\n\nline: " ); System.out.println(line); System.out.println(); }
			
				// Check if this line is a comment line, if so continue the while loop
				Matcher commentMatcher = commentPattern.matcher(line);
				
				if ( commentMatcher.lookingAt() )
				{
					if (DEBUG > 0) { System.out.println("\tFound a comment line\n"); }
					continue;
				}
				
				// Check if this line is a Blank line, if so continue the while loop
				Matcher blankLineMatcher = blankLinePattern.matcher(line);
				
				if ( blankLineMatcher.matches() )
				{
					if (DEBUG > 0) { System.out.println("\tFound a Blank line, skipping...\n"); }
					continue;
				}

				
				// Get the suffix data on this line (if suffixDataMatcher.matches() == FALSE, exit).
				Matcher suffixDataMatcher = suffixDataPattern.matcher( line );
				
				Boolean suffixDataWellFormated = suffixDataMatcher.matches();
				
				if ( !suffixDataWellFormated )
				{
					System.err.print("\nIll-formated line in the suffix data file: "); System.err.println( suffixDataFileName );
					System.err.println("\n\tEach line in the suffix data file must look like:\n" );
					System.err.println("\t<suffix-graph>, <suffix-POS>, <suffix-slot>, <+|- transitivity>, <+|- imperitive>, <f-structure>\n" );
					System.err.println("The offending line is:\n" );
					System.err.print("|");System.err.print(line);System.err.println("|");
					System.err.println("\nExiting...\n");
					System.err.flush();
					System.exit(0);
				}
				
				String suffixGraph            = suffixDataMatcher.group(1);
				String suffixPOS              = suffixDataMatcher.group(2);
				// The slot is kept as text here and converted in setVariables, where an empty or
				// non-numeric value becomes 0.
				String suffixSlotIndex        = suffixDataMatcher.group(3);
				String suffixTransitiveFeature= suffixDataMatcher.group(4);
				String suffixImperitiveFeature = suffixDataMatcher.group(5);
				String fStructure             = suffixDataMatcher.group(6);

				if (DEBUG > 0) 
				{ 
					System.out.print("suffixGraph: ");     System.out.println(suffixGraph) ;
					System.out.print("suffixPOS: ");       System.out.println(suffixPOS) ;
					System.out.print("suffixSlotIndex: "); System.out.println(suffixSlotIndex) ;
					System.out.print("suffixTransitiveFeature: "); System.out.println(suffixTransitiveFeature) ;
					System.out.print("suffixImperitiveFeature: "); System.out.println(suffixImperitiveFeature) ;
					System.out.print("fStructure: ");      System.out.println(fStructure) ;
				}
				
				Suffix suffix = new Suffix();

				suffix.setVariables(suffixGraph, suffixPOS, suffixSlotIndex, suffixTransitiveFeature, suffixImperitiveFeature, fStructure);

				Vector<Suffix> v = null;
				
				if ( this.hashOfSuffixes.containsKey(suffix.graph) )
				{
					// This suffix is already in the hashtable, add this suffix to the already existant vector
					v = this.hashOfSuffixes.get(suffix.graph);
					v.addElement(suffix);
				}
				else
				{
					v = new Vector<Suffix>();
					v.addElement(suffix);
				}
				
				this.hashOfSuffixes.put(suffix.graph,v);
				
			}
			br.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return;
	}
	
	public void parseWordFromStdinToStdout()
	{
		int DEBUG = 0;
		
		System.err.println();
		System.err.println("Waiting for Mapudungun Words to analyze.");
		System.err.println("  Enter 1 word per line.");
		System.err.println("  To quit, enter the string \"**EXIT**\".");
		System.err.println();
		System.err.println();

		try 
		{
			BufferedReader stdin = new BufferedReader( new InputStreamReader(System.in) );
			// Any line containing the exit string stops the loop, not just a line equal to it. End
			// of input also stops it.
			String word = stdin.readLine();
			if (DEBUG > 0) 
			{ 
				System.err.print("The java morphology analysis code is now analyzing the word: |");
				System.err.print(word); 
				System.err.println("|");
			}

			// Stop on the exit string or at the end of the input
			while( word != null && !word.contains("**EXIT**") )
			{

				/*
					The set of parses for word is a set of Vectors:
						 { [Stem Suffix_1 Suffix_2...]
						   [Stem Suffix_1 Suffix_2...]
							... 
						 }
						 
					A set is represented in java as a Vector
					
					A Vector representing a parse has the format: [Stem Suffix_1 Suffix_2...]

				 */
		
				Vector<Vector> parsesOfAWord = parseWord( word );

				/*
				  Print all the parses on 1 line, each parse followed by "; ",
				  with the f-structures of its morphemes separated by ", ":
				  
				  fStructure1, fStructure2, fStructure3 ... ; fStructure1, fStructure2 ... ; 
				 */
				
				// Enumerate throuh each element (i.e., parse) of the set
				for (Vector parse : parsesOfAWord)
				{
					// Enumerate through each morpheme of the parse
					for ( int morphemeIndex = 0; morphemeIndex < parse.size(); morphemeIndex++ )
					{
						// morphemeIndex == 0   <=>  morpheme is a Stem
						// morphemeIndex >  0   <=>  morpheme is a Suffix 
						
						if ( morphemeIndex == 0 )
						{
							// morpheme is a Stem
							Stem stem = (Stem) parse.get(morphemeIndex);
							System.out.print( stem.fstructure );
						}
						else
						{
							// morpheme is a Suffix
							Suffix suffix = (Suffix) parse.get(morphemeIndex);
							System.out.print( suffix.fstructure );
						}
						
						// print a comma after the morpheme if it's not the last
						if ( morphemeIndex < parse.size()-1 )
						{
							System.out.print(", ");
						}
					}

					// Every parse, including the last, ends with "; ". A word with no parse prints
					// an empty line, so each input word gets exactly one output line.
					System.out.print("; ");
				}

				System.out.println();
				// Flushing after each word lets a process on the other end of a pipe read each
				// answer before it sends the next word.
				System.out.flush();
				
				word = stdin.readLine();
			}			

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	
	
	
	
	/*
	 * Parses a word ( a String ) and returns a vector of the possible <subdecomposition> of the word 
	 * 
	 *    Thus: { [subdecomp-A]
	 *   	      [subdecomp-B]
	 *            ... 
	 *          } 
	 */

	public Vector<Vector> parseWord( String word )
	{
		// Initialize the set of complete parses to the empty set
		Vector<Vector>  completeParses = new Vector<Vector>();
		
		
		/* This 1st loop of this method tries every prefix of the word as a potential stem,
		 * from a length of 1 up to the whole word.
		 * For each iteration of this 1st loop, indexIntoWord represents the index (starting from 0)
		 * into word one past the end of the potential stem 
		 *      
		 * Thus, for each iterations of the 1st loop:
		 *    *  word.substring(0,indexIntoWord) represents one potential stem
		 *    *  word.substring(indexIntoWord)   represents one potential suffix group (i.e., 0 to many suffixes)
		 */
		for ( int indexIntoWord=1; indexIntoWord <= word.length() ; indexIntoWord++ )
		{
			// Prefixes start at length 1, so an empty stem is never tried and an empty word yields
			// no parses.
			String potentialStemGraph   = word.substring( 0, indexIntoWord );
			if ( this.hashOfStems.containsKey( potentialStemGraph ) )
			{
				String suffixGroup = word.substring(indexIntoWord);
				/* 
				 * For each (i.e. potential) stem that was found in our hashTable
				 *    Parse the potential suffix group
				 */
				Vector<Stem> vectorOfStems = this.hashOfStems.get(potentialStemGraph);
				for ( Stem stem : vectorOfStems )
				{
					// Create a vector to represent and store the current parse of the word
					Vector parse = new Vector();
					// The stem is always element 0 of a parse. The printing loop relies on this
					// order to cast element 0 to Stem and the rest to Suffix.
					parse.add(stem);
					
					// Parse the suffixGroup, if successful the complete parses will be stored in completeParses
					completeParses = parseSuffixGroup( suffixGroup, 0, Suffix.MAX_SUFFIX_SLOT, stem.category, parse, completeParses);
				}
				
			}
		}
		
		// Parses appear in order of increasing stem length, then by the order of entries in the
		// data files.
		return completeParses;
	}
	
	
	
	/*
	 * Tries to successfully parse the suffixGroup starting at the character at beginIndexIntoSuffixGroup until the end of the suffixGroup, i.e., ( suffixGroup.length() - 1 )
	 * 
	 * If successful, the parse is added (as a clone) to completeParses which is then returned
	 * If unsuccessful, completeParses is returned as is
	 * 
	 * The category parameter represents the category (i.e. part-of-speach)
	 *    of the current head of the parse being formed:
	 *       the category of the stem if no suffixes have yet been parsed,
	 *       otherwise the category of the last parsed suffix.
	 *       
	 *    The parse is complete when beginIndexIntoSuffixGroup == suffixGroup.length().
	 *          
	 *    A category of "" (the empty String) accepts a suffix of any category.
	 */
	public Vector<Vector> parseSuffixGroup( String suffixGroup, int beginIndexIntoSuffixGroup, int suffixSlotMaximum, String category, Vector parse, Vector<Vector> completeParses)
	{
		/*
		 * If no suffixGroup is left to parse 
		 *    If the category is not "V", or it is "V" and the last parsed suffix was in slot 1,
		 *       then a successful parse has (finally) been achieved,
		 *       so add the parse (i.e. Vector parse) to the set of complete parses
		 *    
		 */
		if ( beginIndexIntoSuffixGroup == suffixGroup.length() )
		{
			// A verb is only complete once the suffix slots have been filled down to slot 1
			if ( ( category.equals("V") && suffixSlotMaximum == 1 ) || ( ! category.equals("V") ) )
			{
				// The parse is cloned because it keeps being mutated by backtracking after this
				// point. Storing it directly would leave every complete parse pointing at the same
				// emptied Vector.
				completeParses.add( (Vector) parse.clone() );
			}
			return completeParses;
		}
		
		
		/*
		 * Enumerate through each substring of the suffixGroup starting at the begin index
		 * Starting with a len of 1 (i.e. 1 character)
		 */
		for ( int endIndexIntoSuffixGroup=beginIndexIntoSuffixGroup+1; endIndexIntoSuffixGroup <= suffixGroup.length() ; endIndexIntoSuffixGroup++ )
		{
			// Candidate suffixes are tried from shortest to longest, and every matching length is
			// explored, not just the first.
			String potentialSuffixGraph = suffixGroup.substring(beginIndexIntoSuffixGroup,endIndexIntoSuffixGroup);

			/* 
			 * If there is a suffix with a graph matching this potential graph
			 */
			if ( this.hashOfSuffixes.containsKey( potentialSuffixGraph ) )
			{
				/* 
				 * Try to parse for each potential suffix that was found in our hashTable
				 */
				Vector<Suffix> vectorOfSuffixes = this.hashOfSuffixes.get(potentialSuffixGraph);
				
				for ( Suffix suffix : vectorOfSuffixes )
				{
					/*
					 * If 
					 * 	     (1)   The current suffix has a position below the maximum suffixSlot  (so suffixes only go to lower slots)
					 * and 
					 *       (2)   The category of this suffix matches the current category, or the current category is empty. 
					 * then
					 *   Turn on this potential suffix as being a part of the parse (i.e. Vector parse).  
					 *   And Attempt to continue the parse from index endIndexIntoSuffixGroup
					 *   based on the category of this suffix, and the postion of this suffix
					 */
					
					if ( suffix.position < suffixSlotMaximum && ( suffix.category.equals( category) || category.length()==0 ) )
					{
						parse.addElement( suffix );

						// The same parse Vector is shared across the whole recursion, so the
						// suffix added just above must be removed once this call returns. Without
						// that, sibling alternatives would inherit it. The slot passed down is
						// this suffix's own position, so the next suffix must sit in a strictly
						// lower slot.
						completeParses = parseSuffixGroup( suffixGroup, endIndexIntoSuffixGroup, suffix.position, suffix.category, parse, completeParses );

						/*
						 * Now turn off current suffix 
						 * (i.e. delete the suffix) 
						 * (i.e. remove this suffix from the current parse (i.e. Vector)) 
						 * (i.e. remove the last element)
						 * (i.e. the current suffix is the last suffix added to parse)
						 */
						parse.removeElementAt( parse.size()-1 );

						
					}
					
		
				}
			}
		}
		
		return completeParses;
	}

	
	
	
    public static void main(String [] args) 
    {
    	System.err.println();
    	System.err.println("Starting up the java implemented Mapudungun Morphological Analyzer");
    	System.err.println();

    	/*
    	 * Insure we have 2 arguments (and nothing more) from the command line, if not exit.
    	 * If we do have 2 arugments, 1st is the stem data file name, second is the suffix data file name
    	 */
    	if ( args.length != 2 )
    	{
    		System.out.print("The command line must look like:" );
    		System.out.println("\tjava welvoNia.MapudungunMorphologyAnalyzer <stem-data-file> <suffix-data-file>");
    		System.out.println("\n\tExiting...");
    		// A wrong argument count prints usage to standard output and exits with status 0.
    		System.exit(0);
    	}
    	
    	// Instantiate the morphology analyzer
    	MapudungunMorphologyAnalyzer parser = new MapudungunMorphologyAnalyzer();
    	
    	String stemDataFileName   = args[0];
    	
    	String suffixDataFileName = args[1];

    	
    	// Fill the hashOfStems data structure with the stem data
    	System.err.print("In java analyzer: Reading the stem data file: "); System.err.println( stemDataFileName);
    	System.err.println();
    	// Both tables must be filled before any word is read. The parse loop reads them but never
    	// loads data.
    	parser.readStemDataFile( stemDataFileName );
    	
    	// Fill the hashOfSuffixes data structure with the suffix data
    	System.err.print("In Java analyzer: Reading the suffix data file: "); System.err.println( suffixDataFileName );
    	System.err.println();
    	parser.readSuffixDataFile( suffixDataFileName );
    	
    	// Read word from the standard input, write parses to standard output 
    	parser.parseWordFromStdinToStdout();

    	System.err.println();
    	System.err.println("Exiting peacefully the java implemented Mapudungun Morphological Analyzer");
    	System.err.println();
    }
    

    /**
     * Suffix is an inner class, so creating one needs an analyzer instance. MAX_SUFFIX_SLOT may be
     * static here only because it is a compile-time constant.
     */
    public class Suffix
    {    	
    	
    	// Class variables
    	public static final int MAX_SUFFIX_SLOT        = 24;
    	
    	// Instance variables
    	public String graph               = "";
    	public String category            = "";
    	/**
    	 * Slots must strictly decrease along a parse, starting below MAX_SUFFIX_SLOT. Positions of
    	 * 24 or more can therefore never be used.
    	 */
    	public int    position            = 0;
    	public boolean transitive         = false;
    	public boolean imperative         = false;
    	public String fstructure          = "";
    	
    	public void setVariables( String graph, String category, String position, String transitive, String imperative, String fstructure )
    	{
    		this.graph = graph;
    		this.category = category;
			try
			{
				// A slot may be empty, since the data pattern allows zero digits. It may also be
				// too large for an int. In both cases parseInt throws and position stays 0. A
				// suffix in slot 0 can still be used, because 0 is below any positive maximum, but
				// nothing can follow it.
				this.position = Integer.parseInt(position);
			}
			catch (Exception e)
			{
				// an empty or invalid slot leaves the position at 0
			}
    		// An empty sign field makes both features false. Only "+" turns them on.
    		this.transitive = transitive.equals("+");
    		this.imperative = imperative.equals("+");
    		this.fstructure = fstructure;
    		return;
    	}
    	
    }

    public class Stem
    {    	
    	
    	// Instance variables
    	public String graph               = "";
    	public String category            = "";
    	public String fstructure          = "";
    	
    	public Stem( String graph, String category, String fstructure )
    	{
    		this.graph       = graph;
    		this.category    = category;
    		this.fstructure  = fstructure;
    		return;
    	}
    	
    }
    
    
}
