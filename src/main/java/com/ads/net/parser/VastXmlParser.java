package com.ads.net.parser;

import com.ads.net.model.MovieAd;
import com.ads.net.model.NtMovieData;
import com.ads.net.model.Tracking;

import java.io.InputStream;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parses video ad campaign data formatted as VAST XML.
 * Handles the elements VAST, Ad, adsystem, AdTitle, requestID, Error,
 * Impression, Creative, Linear, Duration, Tracking, Breakaway, ClickThrough,
 * LinearType, ClickTracking, Offset and MediaFile.
 */
public final class VastXmlParser extends XmlParser {
	private NtMovieData result;

	/**
	 * All Ad elements in a document write into this one object. It is created only by ensureAd, on
	 * an Ad start tag or an Error value, and added to result once at endDocument.
	 */
	private MovieAd ad;
	private Tracking tracking;
	private Tracking breakaway;

	/**
	 * currentTag is the last opened element. text holds only the characters seen since that
	 * element's start tag.
	 */
	String currentTag = "";
	String lastEndTag = "";
	StringBuffer text = new StringBuffer();
	long startTime = 0;


	/*
	 * Inner classes
	 */

	public final class XmlEvent {
		public String element;
		public String attribute;
		public String value;

		public XmlEvent(final String element, final String attribute, final String value) {
			this.element = element;
			this.attribute = attribute;
			this.value = value;
		}
	}



	/*
	 * Overridden functions
	 */

    @Override public Object getResult() {
        return result;
    }

    /**
     * The same handler instance and its fields are used on every call. result and ad are cleared
     * here, so each document gives only its own ad.
     */
    @Override public boolean parse(final InputStream is) {
		if (result == null) {
			result = new NtMovieData();
		} else {
			result.clear();
		}
		ad = null;

		return parseXml(is, handler);
	}


	/*
	 * SAX handler and event processing
	 */

	private DefaultHandler handler = new DefaultHandler() {

		@Override
		public void startDocument() {
			startTime = Calendar.getInstance().getTimeInMillis();
			handleEvent(new XmlEvent("startDocument", "", ""));
		}

		@Override
		public void startElement(final String nsUri, final String lName, final String qName, final Attributes a) {
			// Because text is reset at each start tag, endElement emits text only for the element
			// opened last, that is, a leaf. A parent's closing tag after its children emits
			// nothing.
			text = new StringBuffer();
			currentTag = qName;
			if ("VAST".equals(currentTag)) {
				// getValue returns null for an absent attribute. handleEvent drops null and empty
				// values.
				final String version = a.getValue("version");
				handleEvent(new XmlEvent(currentTag, "version", version));
			} else if ("Ad".equals(currentTag)) {
				// The id attribute is optional, so the start tag itself creates the ad.
				ensureAd();
				final String id = a.getValue("id");
				handleEvent(new XmlEvent(currentTag, "id", id));
				final String sequence = a.getValue("sequence");
				handleEvent(new XmlEvent(currentTag, "sequence", sequence));
			} else if ("adsystem".equals(currentTag)) {
				final String version = a.getValue("version");
				handleEvent(new XmlEvent(currentTag, "version", version));
			} else if ("Creative".equals(currentTag)) {
				final String id = a.getValue("id");
				handleEvent(new XmlEvent(currentTag, "id", id));
				final String sequence = a.getValue("sequence");
				handleEvent(new XmlEvent(currentTag, "sequence", sequence));
			} else if ("Linear".equals(currentTag)) {
				final String skipOffset = a.getValue("skipoffset");
				handleEvent(new XmlEvent(currentTag, "skipoffset", skipOffset));
			} else if ("Tracking".equals(currentTag)) {
				final String event = a.getValue("event");
				handleEvent(new XmlEvent(currentTag, "event", event));
				final String offset = a.getValue("offset");
				handleEvent(new XmlEvent(currentTag, "offset", offset));
			} else if ("MediaFile".equals(currentTag)) {
				final String delivery = a.getValue("delivery");
				handleEvent(new XmlEvent(currentTag, "delivery", delivery));
				final String type = a.getValue("type");
				handleEvent(new XmlEvent(currentTag, "type", type));
				final String width = a.getValue("width");
				handleEvent(new XmlEvent(currentTag, "width", width));
				final String height = a.getValue("height");
				handleEvent(new XmlEvent(currentTag, "height", height));
				final String bitrate = a.getValue("bitrate");
				handleEvent(new XmlEvent(currentTag, "bitrate", bitrate));
			}
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) {
			// SAX may split one text node across several calls, so the pieces are appended.
			text.append(new String(ch,start,length));
		}

		@Override
		public void endElement(final String nsUri, final String lName, final String qName) {
			lastEndTag = qName;
			// Text that is only whitespace is dropped after trimming.
			if (currentTag.equals(lastEndTag)
					&& text != null && text.toString().trim().getBytes().length > 0
					&& !"\n".equals(text.toString().trim())) {
				handleEvent( new XmlEvent(currentTag, "", text.toString().trim()));
			}
		}

		@Override
		public void endDocument(){
			handleEvent(new XmlEvent("endDocument", "", ""));
		}
	};

	public void handleEvent(final XmlEvent e) {

		// The 3rd arguments of the xml event, e.
		final String parsedValue = e.value;
		// Events with a null or empty value set no fields, but endDocument is still handled below
		// because that check is outside this block.
		if (parsedValue != null && !"".equals(e.value)) {
			String tempVal;
			if ("".equals(e.attribute)) {
				tempVal = "\u2606main : "+e.element;
			} else {
				tempVal = "\u2606main : "+e.element+" /   sub : "+e.attribute;
			}
			new StringBuilder("Value : ").append(e.value);

			//XML Parsing
			final String value = e.value;
			if ("VAST".equals(e.element)) {
				if ("version".equals(e.attribute)) {
					result.version = value;
				}
			} else if ("Ad".equals(e.element)) {
				if ("id".equals(e.attribute)) {
					// Only an Ad start tag or an Error value creates the ad. Every other branch uses
					// ad directly, so an Impression seen before either of them throws
					// NullPointerException.
					ensureAd();
					ad.adId = value;
				} else if ("sequence".equals(e.attribute)) {
					ad.sequence = value;
				}
			} else if ("adsystem".equals(e.element)) {
                if (e.attribute != null && !"".equals(e.attribute)) {
                    if ("version".equals(e.attribute)) {
                        ad.adSystemVersion = value;
                    }
                }
			} else if ("AdTitle".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.adTitle = value;
                }
			} else if ("requestID".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.requestId = value;
                }
			} else if ("Error".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ensureAd();
                    ad.error = value;
                }
			} else if ("Impression".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.impression.add(value);
                }
			} else if ("Creative".equals(e.element)) {
				if ("id".equals(e.attribute)) {
					ad.creativeId = value;
				} else if ("sequence".equals(e.attribute)) {
					ad.creativeSequence = value;
				}
			} else if ("Linear".equals(e.element)) {
				if ("skipoffset".equals(e.attribute)) {
					ad.skipOffset = value;
				}
			} else if ("Duration".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.duration = value;
                }
			} else if ("Tracking".equals(e.element)) {
				// For each Tracking element, startElement emits event and then offset before the
				// text, so the Tracking created here is filled in that order.
				if ("event".equals(e.attribute)) {
					// Reset: Must be created when 'event' occurs.
					tracking = new Tracking();
					if (!"skip".equalsIgnoreCase(value)) {
						tracking.checked = true;
					} else {
						tracking.checked = false;
					}
					tracking.sent = false;
					tracking.event = value;

					new StringBuilder("trackingSize : ").append(ad.trackingList.size());
				} else if ("offset".equals(e.attribute)) {
					tracking.offset = value;
				} else if (e.attribute == null || "".equals(e.attribute)) {
					// A Tracking is added only when its element has non-blank text. One with an
					// event but no URL is never added.
					tracking.eventTracking = value;
					// Cannot put tracking into Ad before assigning event_tracking to the object.
					ad.addTracking(tracking);
				}
			} else if ("Breakaway".equals(e.element)) {
				if (e.attribute == null || "".equals(e.attribute)) {
					// Create/Add
					breakaway = new Tracking();
					breakaway.eventTracking = value;
					breakaway.checked = false;
					breakaway.sent = false;
					ad.breakaway.add(breakaway);
				}
			} else if ("ClickThrough".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.clickThrough = value;
                }
			} else if ("LinearType".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.linearType = value;
                }
			} else if ("ClickTracking".equals(e.element)) {
                if (e.attribute == null || "".equals(e.attribute)) {
                    ad.clickTracking.add(value);
                }
			} else if ("Offset".equals(e.element)) {
				if (e.attribute == null || "".equals(e.attribute)) {
					ad.offset = value;
				}
			} else if ("MediaFile".equals(e.element)) {
				if ("delivery".equals(e.attribute)) {
					ad.delivery = value;
				} else if ("type".equals(e.attribute)) {
					ad.type = value;
				} else if ("width".equals(e.attribute)) {
					ad.width = value;
				} else if ("height".equals(e.attribute)) {
					ad.height = value;
				} else if ("bitrate".equals(e.attribute)) {
					ad.bitrate = value;
				} else if (e.attribute == null || "".equals(e.attribute)) {
					ad.mediaFileSrc = value;
				}
			}

		}

		// A document with no Ad and no Error value (no ad to serve) adds no movie.
		if (!"startDocument".equals(e.element) && "endDocument".equals(e.element) && ad != null) {
			// Initializes the text
			text = new StringBuffer();

			Calendar.getInstance().getTimeInMillis();
			startTime = 0;

			for (int i = 0; i < ad.trackingList.size(); i++) {
				final Tracking tr = ad.getTracking(i);
				new StringBuilder(String.valueOf(tr.toString())).append("\n");
			}

			// The movie is added once per document, after all elements have been handled.
			result.addMovie(ad);

			result.toString();
		}
	}

	/**
	 * Creates the MovieAd only once. Later calls keep the existing object.
	 */
	private void ensureAd() {
		if (ad == null) {
			ad = new MovieAd();
		}
	}

}
