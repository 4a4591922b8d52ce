<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="title" select="'Books'"/>
    <xsl:template match="/books">
        <xsl:message>Listing <xsl:value-of select="count(book)"/> books</xsl:message>
        <list title="{$title}">
            <xsl:for-each select="book">
                <item><xsl:value-of select="."/></item>
            </xsl:for-each>
        </list>
    </xsl:template>
</xsl:stylesheet>
