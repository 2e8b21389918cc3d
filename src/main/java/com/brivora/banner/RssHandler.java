package com.brivora.banner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one AdInfo per Ad element; text is only collected while an ad is open.
 */
public class RssHandler extends DefaultHandler {
	private List<AdInfo> ads;
	private AdInfo currentAd ;
	private StringBuilder sbTexto;

	


	// Devolvemos la lista
	public List<AdInfo> getAds() {
		return this.ads;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		// Text can arrive in several chunks per element, so it is appended rather than assigned.
		super.characters(ch, start, length);
		// Si estamos dentro de un Item (dentro de Ad)
		if (currentAd != null)
			// Acumulamos el texto del elemento XML en curso
			sbTexto.append(ch, start, length);	
	}

	@Override
	public void endElement(String uri, String localName, String name)
	throws SAXException {
		super.endElement(uri, localName, name);
		//Estamos dentro de una publicidad
		if (currentAd != null) {
			// Element names are matched on localName, which is only filled when the parser is
			// namespace aware.
			if (localName.equals("Format")){
				currentAd.setFormat(sbTexto.toString().trim());
			} else if (localName.equals("Image")){
				//Obtenemos la imagen
				currentAd.setImage(sbTexto.toString().trim());
			}else if (localName.equals("Resource")){
				//Obtenemos el recurso
				currentAd.setResource(sbTexto.toString().trim());
			} else if (localName.equals("Click")){
				// A Click value without '?' is the ad's own page alone, with no ad server click.
				String url = sbTexto.toString().trim();
				// Obtenemos la url del click de brivora
				String urlBrivora = url.indexOf('?') < 0 ? null : url.substring(0, url.indexOf('?')) + "?http://www.google.com";
				// Obtenemos la url del click de la publicidad
				String urlFinal = url.substring(url.indexOf('?')+1, url.length());  
				
				currentAd.setClickFinal(urlFinal);
				currentAd.setClickBrivora(urlBrivora);
			} else if (localName.equals("In")){
				// Empty or whitespace-only text takes the default.
				if (sbTexto.toString().trim().equals("")){
					currentAd.setIn("1");	
				} else
					currentAd.setIn(sbTexto.toString().trim());
			} else if (localName.equals("Pixel")){
				currentAd.setPixel(sbTexto.toString().trim());
			} else if (localName.equals("Out")){
				if (sbTexto.toString().trim().equals("")){
					currentAd.setOut("0");
				}else{
					currentAd.setOut(sbTexto.toString().trim());
				}
			} else if (localName.equals("Ad")){
				//Si el formato de la publicidad es Error se añade como null
				if (currentAd.getFormat().equalsIgnoreCase("ERROR")){
					// An Ad with Format ERROR is added to the list as a null entry, so consumers
					// must skip nulls. A missing Format makes getFormat return null and this check
					// throw.
					currentAd=null;
				}
				// Añadimos la publicidad a la lista
				ads.add(currentAd);
			}

			// Reiniciamos la cadena de texto
			sbTexto.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Creamos la lista de publicidades
		ads = new ArrayList<AdInfo>();
		// Cadena para ir almacenando el texto del nodo actual
		sbTexto = new StringBuilder();
	}


	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		//Principio de una publicidad
		if (localName.equals("Ad")){
			// Text collected before the ad was opened is not cleared here, so stray text between
			// ads can prefix the first field.
			currentAd = new AdInfo();
		} 
	}
}
