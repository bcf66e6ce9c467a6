package com.renrolia.mobbscan.document.esp.idcardrp.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentCorrections;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.ESIDCardsParser;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits the name block of the front into name, first surname and second surname.
 */
public class ESPIDCardRPFrontNameParser extends ESIDCardsParser{
	
	public ESPIDCardRPFrontNameParser(){
		super();
	}
	
	public ESPIDCardRPFrontNameParser(IDDocumentCorrections idDocumentCorrections){
		super(idDocumentCorrections);
	}

	@Override
	public List<String> getLines(DocumentRawData documentRawData) {
		
		List<String> lines = new ArrayList<String>();
		
		for(String line : getRawLines(documentRawData)) {
			// Runs of two or more blanks, but not line breaks, collapse to one space. Lines of six
			// characters or fewer are dropped.
			String lineFixed = line.replaceAll("[^\\S\\r\\n]{2,}"," ");
			if(lineFixed.length() > 6)
				lines.add(lineFixed);
		}
		return lines;
	}

	@Override
	public void parse(List<String> document, IDDocument iddoc) {
		
		IDDocumentHelper iddochelp = (IDDocumentHelper)iddoc;
		
		// Only one to four lines are handled. Any other count leaves the name fields untouched.
		if(document.size() >= 1 && document.size() <= 4){
			Map<String, Integer> containerIndexName = new HashMap<String, Integer>();
			containerIndexName.put("indexName", -1);
						
			int countDataSet=document.size();
			if (countDataSet > 0) {
				
				//cycle set of lines which the content is possibly related
				for (int countRowsSet = 0; countRowsSet < document.size()-1; countRowsSet++) {
					
					String[] arrayOfRawLine = document.get(countRowsSet).split(" ");				
					
					 for (int countWords = 0; countWords < arrayOfRawLine.length; countWords++) {
						 
						 if(containerIndexName.get("indexName")==-1){//Search the index of the line of the name 
							 // A word within two edits of "NOMBRE", or containing it, marks the
							 // label line.
							 if(StringUtils.getLevenshteinDistance("NOMBRE", arrayOfRawLine[countWords].toUpperCase())<=2
									 || arrayOfRawLine[countWords].contains("NOMBRE")){
								 
								 // If the line holds only the label, the name starts on the next
								 // line. Otherwise the label is cut out and the same line is used.
								 if((document.get(countRowsSet).replaceAll("NOMBRE", "").trim()).length()==0){ //if the name line only contains the string "NOMBRE"
									 containerIndexName.put("indexName", (countRowsSet+1));							
								 }
								 else{
									 document.set(countRowsSet,document.get(countRowsSet).replaceAll("NOMBRE", "").trim()); //Remove the word "NOMBRE" and set results into the document
									 containerIndexName.put("indexName", countRowsSet);
								 }
								 
								 break;
							 }							 
						 }
						 else if(containerIndexName.get("indexName")!=-1) break;//if already the index is locate, get out
					 }//cycle for the words
					 
					 if(containerIndexName.get("indexName")!=-1) break;//get out of the for cycle of rows
					 
				}//cycle for the rows
				
				if(containerIndexName.get("indexName")==-1){//Default to the first line if the word "NOMBRE" was not found
					containerIndexName.put("indexName", 0);
				}
				
				if(containerIndexName.get("indexName")>=document.size()){//Fix if index exceeds the length of document
					containerIndexName.put("indexName", document.size()-1);
				}						
				
				StringBuilder totalName = new StringBuilder(document.get(containerIndexName.get("indexName")));
				//Retrieve the rest of the document related to the name
				for(int line = containerIndexName.get("indexName")+1; line<document.size(); line++){
					 
					//Get out if the line contain the word "EU"
					if(document.get(line).contains(" EU ")) break; 
					
					totalName.append(" ").append(document.get(line));
				}
				
				// Digits are replaced by letters before the text is split into words.
				String sanitizedTxtWithoutNumbers = StringCorrections.replaceNumberByLetter(totalName.toString());
				//Split the full line into words
				String[] arrayOfName = sanitizedTxtWithoutNumbers.split(" ");
				
				//Parse surname and name correctly
				String name = null, surname = null, secondSurname = null;
				
				// Two words give name and surname, and three add a second surname. A single word
				// sets no field.
				if(arrayOfName.length == 2){
					
					name = arrayOfName[0];
					surname = arrayOfName[1];
					
				} else if (arrayOfName.length == 3){
				
					name = arrayOfName[0];
					surname = arrayOfName[1];
					secondSurname = arrayOfName[2];
					
				} else if (arrayOfName.length >= 4){
					
					int containerSecondSurname=0, containerSurname=0;
					name = "";
					surname = null;
					secondSurname = null;
	
					
					// Reads from the end: the last word is the second surname, the one before it
					// the surname, and the rest the name. Words close to "NOMBRE" are skipped.
					// E.g. "ANA MARIA LOPEZ RUIZ" gives name "ANA MARIA", surname "LOPEZ" and
					// second surname "RUIZ".
					for(int pos = arrayOfName.length-1; pos>=0;pos--){	
						
						if(StringUtils.getLevenshteinDistance("NOMBRE", arrayOfName[pos])>2 && !arrayOfName[pos].contains("NOMBRE") && !"NOMBRE".contains(arrayOfName[pos])){
									
							if(containerSecondSurname == 0){ //first add second surname
								secondSurname = arrayOfName[pos];
								containerSecondSurname=1;
							}		
							else if(containerSurname == 0){ //add surname
								surname = arrayOfName[pos];
								containerSurname=1;
							}
							else { //add firstname
								name = " "+arrayOfName[pos]+name;
							}
						}
					}
					
					// Drops the leading space left by prepending.
					if(!name.isEmpty()) name=(name.substring(1));
				}
				
				if(surname != null){
					String parsedSurname = StringCorrections.replaceNumberByLetter(surname).replace(".", "");
					iddochelp.setFirstSurname(parsedSurname);
					iddochelp.setSurname(parsedSurname);
				}
				
				if(secondSurname != null)
				{
					iddochelp.setSecondSurname(StringCorrections.replaceNumberByLetter(secondSurname).replace(".", ""));
					// Surname ends up holding both surnames joined by a space.
					if (iddochelp.getSurname()!=null) iddochelp.setSurname(iddochelp.getSurname()+" "+iddochelp.getSecondSurname());
				}
	
				if(name != null) iddochelp.setName(StringCorrections.replaceNumberByLetter(name).replace(".", ""));
			}
		}
	}
	
	private int setPredefinedNameIndex(int size){
		
		if(size == 1) return 0;
		else if(size == 2) return 1;
		else if(size == 3 || size == 4) return 2;
		else return 0;
	}

}
