// Stand-in for the editor's formatter text adapter.
package fleet.frontend.lang.formatter

import andel.text.Text

class FleetTextContent(text: Text) : CharSequence by text.toString()
