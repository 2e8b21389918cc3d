package com.brivora.banner;

/**
 * Plain holder for one ad parsed from the feed; every field is a string and stays null until the
 * matching element is seen.
 */
public class AdInfo {
	private String in;
	private String out;
	private String image;
	private String resource;
	private String clickFinal;
	private String clickBrivora;
	private String pixel;
	private String format;
	
	
	/**
	 * Obtiene el valor de entrada de la publicidad
	 * @return String
	 */
	public String getIn() {
		return in;
	}
	
	/**
	 * Obtiene el nombre del recurso HTML, jpg, gif, png, divs
	 * @return String
	 */
	public String getResource() {
		return resource;
	}
	
	/**
	 * Obtiene el valor de salida de la publicidad
	 * @return String
	 */
	public String getOut() {
		return out;
	}
	
	/**
	 * Obtiene el nombre de la imagen de la publicidad
	 * @return String
	 */
	public String getImage() {
		return image;
	}
	
	/**
	 * Obtiene la url de la publicidad sin pasar por el servidor de publicidad
	 * @return String
	 */
	public String getClickFinal() {
		return clickFinal;
	}
	
	/**
	 * Obtiene la url para redirigir al servidor de publicidad
	 * @return String
	 */
	public String getClickBrivora() {
		return clickBrivora;
	}
	
	/**
	 * Obtiene el nombre de la imagen del pixel
	 * @return String
	 */
	public String getPixel() {
		return pixel;
	}
	
	/**
	 * Obtiene el tipo de la publicidad: HTML, bono
	 * @return String
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * Empty element text is stored as "1" by the parser; any other value is kept trimmed.
	 */
	public void setIn(String in) {
		this.in = in;
	}
	public void setResource(String url) {
		this.resource = url;
	}
	/**
	 * Empty element text is stored as "0" by the parser.
	 */
	public void setOut(String out) {
		this.out = out;
	}
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * Holds the text after the first '?' of the feed's Click element.
	 */
	public void setClickFinal(String url) {
		this.clickFinal = url;
	}
	/**
	 * Holds the part before the first '?' of the Click element with a fixed query appended.
	 */
	public void setClickBrivora(String url) {
		this.clickBrivora = url;
	}
	public void setPixel(String url) {
		this.pixel = url;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
}
