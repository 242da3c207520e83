// Stand-in for the editor's lazily parsed JS block type.
package fleet.com.intellij.lang.javascript.types

import fleet.com.intellij.psi.tree.IElementType

open class JSBlockStatementLazyElementType(name: String) : IElementType(name)
